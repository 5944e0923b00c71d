#!/usr/bin/env bash
# Links the resources (same as the build step).
exec bash "$(dirname "$0")/prepare.sh"
