#!/bin/sh
# Starts the Eclipse IDE (platform + JDT 4.34, bundles from Maven Central) with this plug-in.
# Usage: scripts/ide.sh [workspace] [program arguments...]; it builds first when nothing is built.
# The workspace defaults to target/workspace; BEAVER_TESTS=1 adds the test fragment.
set -e
here=$(pwd)
cd "$(dirname "$0")/.."
ls target/com.selnenix.beaver2.metafile-*.jar > /dev/null 2>&1 || mvn -q -B package
base=$(pwd)/target
plugins=$base/plugins
case ${1:-} in
	"") workspace=$base/workspace ;;
	/*) workspace=$1 ;;
	*) workspace=$here/$1 ;;
esac
[ $# -gt 0 ] && shift

# wrap NAME VERSION JAR...: one bundle of the jars' classes that exports all their packages, for
# the Maven Central jars that other bundles require under a bundle name they don't carry
wrap() {
	name=$1 version=$2
	shift 2
	dir=$base/wrapped/$name
	[ -f "$dir.jar" ] && return
	rm -rf "$dir" && mkdir -p "$dir"
	for jar in "$@"; do
		(cd "$dir" && unzip -qo "$jar" -x 'META-INF/*' || [ $? = 11 ])
	done
	packages=$(cd "$dir" && find . -name '*.class' | sed 's#^\./##; s#/[^/]*$##; s#/#.#g' | sort -u \
		| sed "s/\$/;version=$version/" | paste -sd, -)
	printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: %s\nDynamicImport-Package: *\n' \
		"$name" "$version" "$packages" \
		| awk '{ while (length($0) > 70) { print substr($0, 1, 70); $0 = " " substr($0, 71) } print }' > "$dir.mf"
	jar cfm "$dir.jar" "$dir.mf" -C "$dir" .
}
wrap org.apache.batik.css 1.17.0 "$plugins"/batik-*.jar "$plugins"/xmlgraphics-commons-*.jar \
	"$plugins"/xml-apis-ext-*.jar "$plugins"/commons-logging-*.jar
wrap org.commonmark 0.24.0 "$plugins"/commonmark-0*.jar
wrap org.commonmark-gfm-tables 0.24.0 "$plugins"/commonmark-ext-gfm-tables-*.jar
wrap org.apache.commons.jxpath 1.3.0 "$plugins"/commons-jxpath-*.jar

bundles=""
for jar in "$plugins"/*.jar "$base"/wrapped/*.jar "$base"/com.selnenix.beaver2.metafile-*[0-9].jar; do
	case $(basename "$jar") in
		org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|*macosx*|commons-jxpath-*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
		org.eclipse.core.runtime-*) start=@start ;;
		*) start="" ;;
	esac
	unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
	bundles="$bundles,reference:file:$jar$start"
done
if [ "$BEAVER_TESTS" = 1 ]; then
	bundles="$bundles,reference:file:$(ls "$base"/com.selnenix.beaver2.metafile-*-tests.jar)"
fi

# a new configuration each start, so no bundle or extension of an earlier start stays
config=$base/ide/configuration
rm -rf "$config" && mkdir -p "$config"
cat > "$config/config.ini" <<END
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
END
exec java -Dosgi.framework="file:$(ls "$plugins"/org.eclipse.osgi-*.jar)" \
	-jar "$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)" \
	-configuration "$config" -data "$workspace" -consoleLog -clean "$@"
