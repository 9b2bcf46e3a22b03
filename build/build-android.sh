# Called by Maven (antrun) at generate-sources: unpacks the AARs, copies the sources that are in the
# build, and runs aapt for R and the resource package that Robolectric loads.
# Arguments: target dir, framework-res.apk, R.java dir, source copy dir.
set -euo pipefail
T=$1; FW=$2; RDIR=$3; SRC=$4
unpack() {  # $1 = folder of .aar files, $2 = unpack root, $3 = classes dir
  for f in "$T/$1"/*.aar; do
    n=$(basename "$f" .aar); d="$T/$2/$n"
    [ -f "$f" ] && [ ! -d "$T/aar/$n" ] || continue   # test pass: skip AARs already unpacked for main
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$3" && jar xf "$j")
    done
  done
  rm -rf "$3/META-INF"
}
if [ ! -f "$T/aar.stamp" ] || [ -n "$(find "$T/aar-files" "$T/test-aar-files" -newer "$T/aar.stamp" -name '*.aar')" ]; then
  rm -rf "$T/aar" "$T/test-aar"
  unpack aar-files aar "$T/classes"
  unpack test-aar-files test-aar "$T/test-classes"
  touch "$T/aar.stamp"
fi

# the sources in the build: everything under src/main/java but what build/not-in-build.txt names
mkdir -p "$SRC"
rsync -a --delete --delete-excluded --exclude-from=build/not-in-build.txt src/main/java/ "$SRC/"

res=(-S src/main/res); pkgs=com.garlavo.media:com.garlavo.android.nlwidgetkit:com.garlavo.android.nlwidgetkit.imageview
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
pkgs=$(tr : '\n' <<<"$pkgs" | sort -u | paste -sd:)
mkdir -p "$RDIR" src/main/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$FW" --extra-packages "$pkgs" \
  -J "$RDIR" -F "$T/app.ap_"
