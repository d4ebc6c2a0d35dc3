#!/usr/bin/env bash
# Builds R and the resource package with Debian's aapt, and puts the AARs' classes on the class path.
set -euo pipefail
build="$1"; top="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r"
res=(); pkgs=()
rm -rf "$build/aars"
for f in "$build"/aar-files/*.aar; do
  d="$build/aars/$(basename "$f" .aar)"
  mkdir -p "$d" && (cd "$d" && unzip -qo "$f")
done
for aar in "$build"/aars/*/; do
  name=$(basename "$aar")
  if [ -f "$aar/classes.jar" ]; then
    case "$name" in
      androidx.test.*) (cd "$build/test-classes" && unzip -qo "$aar/classes.jar") ;;
      *) (cd "$build/classes" && unzip -qo "$aar/classes.jar") ;;
    esac
  fi
  case "$name" in androidx.test.*) continue ;; esac
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$build/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$top/src/main/assets" -F "$build/resources.ap_"
