// The Android steps of the Maven build (run by exec-maven-plugin as a single-file Java program, JDK only):
// gathers the compiled sources (all but pending-sources.txt), unpacks the AARs, links the resources with
// Debian's aapt into target/resources.ap_ and writes R.java for the app and every library package.
// Usage: java buildtools/AndroidBuild.java <project basedir>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String APP_PACKAGE = "hk.com.squarefoot.app";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = base.resolve("target");
        gatherSources();
        List<Path> aars = unpack(target.resolve("aar-files"), target.resolve("aars"), target.resolve("classes"));
        unpack(target.resolve("aar-test-files"), target.resolve("aars-test"), target.resolve("test-classes"));
        Path ext = frameworkExt();
        Path assets = mergeAssets(aars);
        Path gen = target.resolve("generated-sources/android");
        Path rtxt = link(aars, ext, assets);
        writeR(aars, rtxt, gen);
        writeBuildConfig(gen);
    }

    // src/main/java and stubs/ into target/sources, without the files that pending-sources.txt names
    static void gatherSources() throws IOException {
        Set<String> pending = new HashSet<>();
        Path list = base.resolve("pending-sources.txt");
        if (Files.exists(list))
            for (String l : Files.readAllLines(list)) if (!l.isBlank() && !l.startsWith("#")) pending.add(l.trim());
        Path out = target.resolve("sources");
        deleteTree(out);
        for (String root : new String[]{"src/main/java", "stubs"}) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String name = f.getFileName().toString();
                    if (!Files.isRegularFile(f) || !(name.endsWith(".kt") || name.endsWith(".java"))) continue;
                    if (pending.contains(base.relativize(f).toString())) continue;
                    Path to = out.resolve(root.replace('/', '_')).resolve(dir.relativize(f));
                    Files.createDirectories(to.getParent());
                    Files.copy(f, to);
                }
            }
        }
    }

    static List<Path> unpack(Path from, Path into, Path classes) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.isDirectory(from)) return result;
        List<Path> files;
        try (Stream<Path> s = Files.list(from)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = into.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            result.add(dir);
            if (Files.exists(stamp)) continue;
            deleteTree(dir);
            unzip(aar, dir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path jar : jars) unzipClasses(jar, classes);
            fixResources(dir.resolve("res"));
            Files.createFile(stamp);
        }
        return result;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path to = dir.resolve(e.getName()).normalize();
                if (!to.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(to); continue; }
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/versions/")) continue;
                Path to = dir.resolve(e.getName()).normalize();
                if (!to.startsWith(dir)) continue;
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // the rewrites that make the libraries' resources acceptable to aapt1 (repeatable)
    static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        for (Path d : dirs) {
            Matcher q = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
            if (q.find() && Integer.parseInt(q.group(1)) >= 30) { deleteTree(d); continue; }
            if (!d.getFileName().toString().startsWith("values")) continue;
            for (Path f : xmlFiles(d)) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path d : dirs) {
            if (!Files.isDirectory(d)) continue;
            boolean values = d.getFileName().toString().startsWith("values");
            for (Path f : xmlFiles(d)) {
                String s = read(f), t = s;
                for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
                if (values) {
                    t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>[^<]*</id>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<attr [^>]*?name=\"(android:[^\"]+)\"[^>/]*/>", "<attr name=\"$1\"/>");
                    t = t.replaceAll("(?s)<attr [^>]*?name=\"(android:[^\"]+)\"[^>/]*>.*?</attr>", "<attr name=\"$1\"/>");
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    t = t.replaceAll("<font name=\"([^\"]+)\">(@font/[^<]*)</font>", "<item type=\"font\" name=\"$1\">$2</item>");
                } else {
                    t = t.replace("\"@id/", "\"@+id/");
                }
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    static List<Path> xmlFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) { return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
    }

    // attributes newer than the Debian framework (API 29) that libraries declare
    static Path frameworkExt() throws Exception {
        Path dir = target.resolve("framework-ext");
        Path apk = target.resolve("framework-ext.apk");
        if (Files.exists(apk)) return apk;
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
            "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/public.xml"),
            "<resources><attr name=\"lStar\" format=\"float\"/><public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/></resources>\n");
        run("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(),
            "-F", apk.toString());
        return apk;
    }

    static Path mergeAssets(List<Path> aars) throws IOException {
        Path out = target.resolve("merged-assets");
        deleteTree(out);
        Files.createDirectories(out);
        List<Path> roots = new ArrayList<>();
        for (Path a : aars) roots.add(a.resolve("assets"));
        roots.add(base.resolve("src/main/assets"));
        for (Path r : roots) {
            if (!Files.isDirectory(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    if (!Files.isRegularFile(f)) continue;
                    Path to = out.resolve(r.relativize(f).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return out;
    }

    static Path link(List<Path> aars, Path ext, Path assets) throws Exception {
        Path rdir = target.resolve("r-link");
        deleteTree(rdir);
        Files.createDirectories(rdir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path a : aars) if (Files.isDirectory(a.resolve("res"))) cmd.addAll(List.of("-S", a.resolve("res").toString()));
        cmd.addAll(List.of("-A", assets.toString(), "-I", FRAMEWORK, "-I", ext.toString(),
            "-F", target.resolve("resources.ap_").toString(), "-J", rdir.toString(), "--output-text-symbols", rdir.toString()));
        run(cmd.toArray(new String[0]));
        return rdir.resolve("R.txt");
    }

    static final Pattern SYMBOL = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");

    static void writeR(List<Path> aars, Path rtxt, Path gen) throws IOException {
        Map<String, String[]> linked = new LinkedHashMap<>();   // "type name" -> {kind, value}
        for (String l : Files.readAllLines(rtxt)) {
            Matcher m = SYMBOL.matcher(l);
            if (m.matches()) linked.put(m.group(2) + " " + m.group(3), new String[]{m.group(1), m.group(4)});
        }
        deleteTree(gen);
        writeRClass(gen, APP_PACKAGE, linked.keySet(), linked);
        Set<String> done = new HashSet<>(Set.of(APP_PACKAGE));
        for (Path a : aars) {
            Path manifest = a.resolve("AndroidManifest.xml"), lib = a.resolve("R.txt");
            if (!Files.exists(manifest) || !Files.exists(lib)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
            if (!m.find() || !done.add(m.group(1))) continue;
            Map<String, String[]> own = new LinkedHashMap<>();
            for (String l : Files.readAllLines(lib)) {
                Matcher s = SYMBOL.matcher(l);
                if (!s.matches()) continue;
                String key = s.group(2) + " " + s.group(3);
                String[] v = linked.get(key);
                own.put(key, v != null ? v : new String[]{s.group(1), s.group(1).equals("int") ? "0" : "{ }"});
            }
            writeRClass(gen, m.group(1), own.keySet(), own);
        }
    }

    static void writeRClass(Path gen, String pkg, Collection<String> keys, Map<String, String[]> values) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : keys) {
            String[] tn = key.split(" "), v = values.get(key);
            StringBuilder b = types.computeIfAbsent(tn[0], t -> new StringBuilder());
            String value = v[0].equals("int") ? v[1] : "new int[] " + v[1];
            b.append("    public static final ").append(v[0]).append(' ').append(tn[1]).append(" = ").append(value).append(";\n");
        }
        StringBuilder out = new StringBuilder("// generated by buildtools/AndroidBuild.java\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        out.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, out);
    }

    static void writeBuildConfig(Path gen) throws IOException {
        String manifest = read(base.resolve("src/main/AndroidManifest.xml"));
        Matcher name = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
        Matcher code = Pattern.compile("android:versionCode=\"(\\d+)\"").matcher(manifest);
        Path f = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("BuildConfig.java");
        Files.writeString(f, "// generated by buildtools/AndroidBuild.java\npackage " + APP_PACKAGE + ";\n\npublic final class BuildConfig {\n"
            + "  public static final boolean DEBUG = false;\n  public static final String APPLICATION_ID = \"" + APP_PACKAGE + "\";\n"
            + "  public static final int VERSION_CODE = " + (code.find() ? code.group(1) : "1") + ";\n"
            + "  public static final String VERSION_NAME = \"" + (name.find() ? name.group(1) : "1.0") + "\";\n}\n");
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        for (String l : out.split("\n"))
            if (!l.isBlank() && !l.contains("beyond type entryCount") && !l.startsWith("ResourceType")) System.out.println(l);
        if (rc != 0) throw new IllegalStateException(cmd[0] + " " + cmd[1] + " failed with " + rc);
    }

    static String read(Path f) throws IOException { return Files.readString(f, StandardCharsets.UTF_8); }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
