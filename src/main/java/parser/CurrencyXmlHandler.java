/*
 * Inserts currencies into commodities while a SAX parser walks the XML: the constructor compiles
 * one insert, startElement rebinds and runs it for each currency element, and endDocument closes
 * it. One handler serves one parse, since the statement is closed at the end.
 */
package parser;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.Commodity;
import model.UidGenerator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads res/raw/iso_4217_currencies.xml and inserts one commodities row per element
 * {@code <currency code="USD" name="US Dollar" symbol="$" numeric="840" fraction="100"/>}.
 * symbol and numeric may be left out.
 */
public class CurrencyXmlHandler extends DefaultHandler {

    private final SQLiteStatement mInsertStatement;

    public CurrencyXmlHandler(SQLiteDatabase db) {
        mInsertStatement = db.compileStatement("INSERT INTO commodities "
                + "(uid, namespace, fullname, mnemonic, local_symbol, cusip, fraction, quote_flag) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace-aware, so the qualified name is used
        // instead.
        String name = localName.isEmpty() ? qName : localName;
        if (!name.equals("currency")) {
            return;
        }
        String symbol = attributes.getValue("symbol");
        String numeric = attributes.getValue("numeric");
        // Drops the previous element's values so nothing carries over between rows.
        mInsertStatement.clearBindings();
        mInsertStatement.bindString(1, UidGenerator.generate());
        mInsertStatement.bindString(2, Commodity.Namespace.ISO4217.name());
        mInsertStatement.bindString(3, attributes.getValue("name"));
        mInsertStatement.bindString(4, attributes.getValue("code"));
        // A missing symbol is stored as an empty string, and a missing numeric code as NULL in the
        // cusip column.
        mInsertStatement.bindString(5, symbol == null ? "" : symbol);
        if (numeric == null) {
            mInsertStatement.bindNull(6);
        } else {
            mInsertStatement.bindString(6, numeric);
        }
        // A missing or non-numeric fraction throws NumberFormatException, which ends the parse.
        mInsertStatement.bindLong(7, Long.parseLong(attributes.getValue("fraction")));
        mInsertStatement.bindLong(8, 0);
        mInsertStatement.executeInsert();
    }

    @Override
    public void endDocument() {
        mInsertStatement.close();
    }
}
