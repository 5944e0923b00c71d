/*
 * Feeds an ExpandableListView: the question list sets the group count and order, and each group's
 * children come from the map entry keyed by that question's text. Group and child views are
 * inflated only when no recycled view is given, and otherwise just have their text replaced.
 */
package faqlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallevex.farmerswallet.R;

import java.util.HashMap;
import java.util.List;

/**
 * Questions as groups, each with its answer lines (looked up by the question text) as children.
 */
public class FaqListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<String> mQuestions;
    private final HashMap<String, List<String>> mAnswers;

    public FaqListAdapter(Context context, List<String> questions, HashMap<String, List<String>> answers) {
        mContext = context;
        mQuestions = questions;
        mAnswers = answers;
    }

    @Override
    public int getGroupCount() {
        return mQuestions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question needs an entry in mAnswers, or get returns null and size() throws; two
        // equal question texts share one answer list.
        return mAnswers.get(mQuestions.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mQuestions.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mAnswers.get(mQuestions.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions, so child ids repeat across groups and shift when the lists change;
     * hasStableIds returning false tells the list not to rely on them.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The root of list_group must be a TextView for the cast below to work.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        }
        ((TextView) convertView).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
