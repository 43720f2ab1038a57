#!/usr/bin/env bash
# The start command: runs the app in Robolectric (src/test/java/com/telnetro/ecal/StartApp.java).
# usage: scripts/start.sh [--sample] [--relaunch] [activity class] [--action A] [--data URI] [--extra key=value]... [--click id-or-text]... [--type id=text]... [--back]...
set -euo pipefail
cd "$(dirname "$0")/.."
sample=false relaunch=false component="" action="" data="" extras="" clicks=""
# the steps and extras are passed one a line, so that a text may hold a comma
nl=$'\n'
while [ $# -gt 0 ]; do
  case "$1" in
    --sample) sample=true; shift ;;
    --relaunch) relaunch=true; shift ;;
    --action) action="$2"; shift 2 ;;
    --data) data="$2"; shift 2 ;;
    --extra) extras="${extras:+$extras$nl}$2"; shift 2 ;;
    --click|--type) clicks="${clicks:+$clicks$nl}$2"; shift 2 ;;
    --back) clicks="${clicks:+$clicks$nl}<back>"; shift ;;
    *) component="$1"; shift ;;
  esac
done
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.sample=$sample" "-Dstart.relaunch=$relaunch" "-Dstart.component=$component" "-Dstart.action=$action" "-Dstart.data=$data" \
  "-Dstart.extras=$extras" "-Dstart.clicks=$clicks"
