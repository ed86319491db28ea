#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied to target/aar-files,
# puts their classes in target/classes, builds the bundled data, and makes R (app and AAR packages) and
# target/resources.ap_ (resources and assets) with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=()
pkgs=()
for aar in "$T"/aar-files/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$T/classes"
  fi
  pkgs+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$dir/res" ]; then
    # aapt v1 lacks the short <id name="x"/> form
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
done
# The bundled data, built from the text in data/: the content database archive, the media archive, an
# empty user.db (an empty file is a valid empty SQLite database), and the map markers of data/assets.
rm -rf "$T/assets" "$T/data"
mkdir -p "$T/assets" "$T/data/country_guide"
sqlite3 "$T/data/country_guide/country_guide.db" < data/country_guide.sql
(cd "$T/data" && zip -qr ../assets/country_guide.zip country_guide)
(cd data && zip -qr "../$T/assets/category.zip" category)
: > "$T/assets/user.db"
cp -r data/assets/. "$T/assets/"
# The two fonts that the code loads for some base languages: copies of Debian's DejaVu Sans under their names.
mkdir -p "$T/assets/fonts"
for font in bulara_5.ttf shruti.ttf; do cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$T/assets/fonts/$font"; done
# The image packs that the download stand-in serves (target/packs): each image pack of inapp_pkg zips the images
# of its dataset's table from data/category.
rm -rf "$T/packs"
mkdir -p "$T/packs"
db="$PWD/$T/data/country_guide/country_guide.db"
sqlite3 "$db" "select zip_name, dataset from inapp_pkg where type = 'image'" | while IFS='|' read -r pack dataset; do
  (cd data/category && sqlite3 "$db" "select distinct image from [$dataset]" | zip -q "../../$T/packs/$pack" -@)
done
# The web-server stand-ins (stubs/standin): the host names the app calls, mapped to this machine, and the
# certificate their HTTPS server shows, which the test JVM and the start trust.
hosts="feeds.bbci.co.uk api.reviews.example api.contribution-service.example promotions.example maps.googleapis.com
  1-dot-inapppackages.appspot.com images.example storage.googleapis.com"
echo "127.0.0.1 $(echo $hosts)" > "$T/hosts"
if [ ! -f "$T/standin.jks" ]; then
  keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias standin -dname "CN=stand-in servers" \
    -ext "SAN=$(for h in $hosts; do printf 'dns:%s,' "$h"; done | sed 's/,$//')" \
    -keystore "$T/standin.jks" -storetype JKS -storepass changeit -keypass changeit >/dev/null 2>&1
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
