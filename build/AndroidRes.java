// The Android part of the Maven build, run by exec-maven-plugin in generate-sources (JDK only, single file):
// 1. unpacks every AAR that Maven resolved and copies its classes into target/classes (runtime AARs) or
//    target/test-classes (test-only AARs), merging META-INF/services;
// 2. copies each AAR's res/ to target/aar-res/<name>, rewriting the aapt2-era syntax that Debian's aapt (v1) rejects;
// 3. runs one `aapt package` that writes R.java for the app, every AAR package and the extra packages, and the
//    resource apk target/resources.ap_;
// 4. compiles the R classes into target/classes and writes Robolectric's test_config.properties.
// Arguments are key=value pairs (see pom.xml). Steps 3 and 4 are skipped when no input changed since the last run.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.*;

public class AndroidRes {
  /**
   * Filled once by main from the key=value arguments and read by every later step. Only the first
   * '=' splits a pair, so a value may itself contain '='. A repeated key keeps its last value.
   */
  static final Map<String, String> arg = new HashMap<>();
  static boolean verbose;

  public static void main(String[] args) throws Exception {
    for (String s : args) {
      int i = s.indexOf('=');
      // A pair without '=' gives i == -1, so substring throws and the build stops.
      arg.put(s.substring(0, i), s.substring(i + 1));
    }
    verbose = "true".equals(arg.get("verbose"));
    Path build = Paths.get(arg.get("buildDir")).toAbsolutePath();
    Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);
    List<Path> main = readList(arg.get("aarsMain"));
    List<Path> test = readList(arg.get("aarsTest"));
    // An AAR on both lists counts as runtime only, so its classes go into classes and are not
    // copied again into test-classes.
    test.removeAll(main);

    List<Path> resDirs = new ArrayList<>();
    List<Path> assetDirs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    // resDirs and assetDirs keep the order of the main list, and aapt gets them in that order
    // after the app's own res and assets.
    for (Path aar : main) {
      Path dir = unpack(aar, build);
      copyClasses(dir, classes);
      Path res = dir.resolve("res");
      // The rewritten copy under aar-res/<unpacked dir name> is what aapt reads, never the AAR's
      // own res.
      if (Files.isDirectory(res)) resDirs.add(rewriteRes(res, build.resolve("aar-res").resolve(dir.getFileName())));
      if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
      Path rtxt = dir.resolve("R.txt");
      // Only an AAR with a non-empty R.txt puts its manifest package into --extra-packages. An
      // absent or empty R.txt adds no package.
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
    }
    // Test-only AARs give classes only; none of their res or assets reach aapt.
    for (Path aar : test) copyClasses(unpack(aar, build), testClasses);

    Path manifest = Paths.get(arg.get("manifest")).toAbsolutePath();
    String appPackage = manifestPackage(manifest);
    // Splits on commas, colons or whitespace, so "a.b, c.d:e.f" gives three packages. The default
    // "" splits to one empty token, which is skipped.
    for (String p : arg.getOrDefault("extraPackages", "").split("[,:\\s]+")) if (!p.isEmpty()) packages.add(p);
    // The app package gets its R from the manifest given with -M, so it is dropped from the extra
    // list.
    packages.remove(appPackage);

    Path appRes = Paths.get(arg.get("res")).toAbsolutePath();
    Path appAssets = Paths.get(arg.get("assets")).toAbsolutePath();
    Path apk = build.resolve("resources.ap_");
    Path gen = build.resolve("generated-sources").resolve("r");
    // With -m and -J, aapt writes the R.java sources into gen, and -F writes the resource apk.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
        "-m", "-J", gen.toString(), "-M", manifest.toString(), "-I", arg.get("androidJar"), "-F", apk.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
    for (Path a : assetDirs) { cmd.add("-A"); cmd.add(a.toString()); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }

    // The stamp is the full aapt command plus the path, size and modification time of every file
    // under the app's res, assets and manifest. AAR resources enter the stamp only through their
    // directory paths in cmd.
    Path stampFile = build.resolve("android-res.stamp");
    String stamp = String.join(" ", cmd) + "\n" + treeStamp(appRes) + treeStamp(appAssets) + treeStamp(manifest);
    // R.class of the app package is checked as well, so a cleaned classes directory forces a rerun
    // even when the stamp matches.
    Path rMarker = classes.resolve(appPackage.replace('.', '/')).resolve("R.class");
    if (Files.exists(stampFile) && Files.exists(rMarker)
        && Files.readString(stampFile).equals(stamp)) {
      // The test config is written on both paths, so it exists after every run.
      writeTestConfig(testClasses, apk, manifest, appPackage);
      return;
    }
    // compileR compiles every .java under gen, so gen is emptied first. Otherwise R files of
    // packages no longer listed would be compiled too.
    deleteTree(gen);
    Files.createDirectories(gen);
    if (verbose) System.out.println(String.join(" ", cmd));
    // stderr is merged into stdout, and the stream is read to its end before waitFor. As a result
    // aapt cannot stall on a full error pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) {
      System.err.println(out);
      throw new IllegalStateException("aapt failed");
    }
    if (verbose) System.out.println(out);
    compileR(gen, classes);
    writeTestConfig(testClasses, apk, manifest, appPackage);
    // The stamp is written last. If aapt or javac throws, nothing is saved and the next run
    // repeats aapt and the compile.
    Files.writeString(stampFile, stamp);
  }

  /**
   * Reads one classpath-style line split on File.pathSeparator and keeps only the entries ending
   * in .aar. A null name or a missing file gives an empty list.
   */
  static List<Path> readList(String file) throws IOException {
    List<Path> l = new ArrayList<>();
    if (file == null || !Files.exists(Paths.get(file))) return l;
    for (String s : Files.readString(Paths.get(file)).trim().split(File.pathSeparator)) {
      if (s.endsWith(".aar")) l.add(Paths.get(s));
    }
    return l;
  }

  /**
   * Unpacks into build/aar/<name>, where foo-1.0.aar gives aar/foo-1.0. The .unpacked marker is
   * written only after a complete unzip, so an interrupted unpack is wiped and redone on the next
   * run.
   */
  static Path unpack(Path aar, Path build) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = build.resolve("aar").resolve(name);
    Path done = dir.resolve(".unpacked");
    if (Files.exists(done)) return dir;
    deleteTree(dir);
    unzip(aar, dir, null);
    Files.writeString(done, "");
    return dir;
  }

  static void copyClasses(Path dir, Path into) throws IOException {
    Path done = into.resolve(".aar-classes").resolve(dir.getFileName().toString());
    if (Files.exists(done)) return;
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    Path libs = dir.resolve("libs");
    if (Files.isDirectory(libs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
      for (Path j : ds) jars.add(j);
    }
    for (Path j : jars) unzip(j, into, into.resolve("META-INF/services"));
    Files.createDirectories(done.getParent());
    Files.writeString(done, "");
  }

  /** Unzips; with servicesDir set (class jars) skips signatures and manifests and merges service files. */
  static void unzip(Path zip, Path into, Path servicesDir) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        // Directory entries are skipped because each file creates its own parents. Any name
        // containing ".." is skipped whole.
        if (e.isDirectory() || n.contains("..")) continue;
        // For class jars, the jar manifest, signature files directly under META-INF and any
        // module-info.class are not copied.
        if (servicesDir != null && (n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")
            || n.endsWith("module-info.class"))) continue;
        Path out = into.resolve(n);
        Files.createDirectories(out.getParent());
        byte[] data = in.readAllBytes();
        // A service file already written by an earlier jar is appended to unless its trimmed new
        // content already occurs in it. For example, "a.Impl" plus "b.Impl\n" gives
        // "a.Impl\nb.Impl\n".
        if (servicesDir != null && n.startsWith("META-INF/services/") && Files.exists(out)) {
          String old = Files.readString(out);
          String add = new String(data, StandardCharsets.UTF_8);
          if (!old.contains(add.trim())) Files.writeString(out, old + "\n" + add);
        } else {
          Files.write(out, data);
        }
      }
    }
  }

  /**
   * Takes the first package="..." found by regex, with no XML parsing, and throws if there is
   * none.
   */
  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }

  /**
   * A bare <id name="x"/> is rewritten to <item type="id" name="x"/>.
   */
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  /**
   * The body must end in % or %p, such as 50%p, to match. A plain 1.5 is left alone.
   */
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>");
  /**
   * The non-greedy match across lines takes each declare-styleable block separately.
   */
  static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>");
  /**
   * Matches both a self-closed attr and one with children, such as enum values, up to its </attr>.
   * Group 1 is the name.
   */
  static final Pattern ATTR_IN_STYLEABLE = Pattern.compile("(?s)<attr\\s+[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)");

  /** Copies an AAR's res dir with the rewrites aapt v1 needs. */
  static Path rewriteRes(Path res, Path out) throws IOException {
    // The aar-res/<name>.done marker makes the rewrite run once per AAR. out is cleared first, so
    // a partial copy is replaced.
    Path done = out.resolveSibling(out.getFileName() + ".done");
    if (Files.exists(done)) return out;
    deleteTree(out);
    Files.walkFileTree(res, new SimpleFileVisitor<>() {
      @Override public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
        // Keeps the relative layout, so res/values-v21/x.xml becomes out/values-v21/x.xml.
        Path t = out.resolve(res.relativize(f).toString());
        Files.createDirectories(t.getParent());
        String dir = f.getParent().getFileName().toString();
        // dir is the immediate parent's name, so values-night files get the value rewrites as
        // well.
        if (f.toString().endsWith(".xml") && dir.startsWith("values")) {
          String s = Files.readString(f);
          s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
          s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
          s = dedupeStyleables(s);
          Files.writeString(t, s);
        } else if (f.toString().endsWith(".xml")) {
          // a forward @id/x before its @+id/x: aapt v1 wants the + on the first use
          Files.writeString(t, Files.readString(f).replace("\"@id/", "\"@+id/"));
        } else {
          // Files that are not XML, such as images, are copied byte for byte.
          Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
        }
        return FileVisitResult.CONTINUE;
      }
    });
    Files.writeString(done, "");
    return out;
  }

  /** Same attr twice in one declare-styleable, or a framework attr with a format: keep one plain reference. */
  static String dedupeStyleables(String s) {
    // In each block the first attr of a name is kept and later ones are removed. A first android:
    // attr is reduced to its name, so <attr name="android:textColor" format="color"/> becomes
    // <attr name="android:textColor"/>. Text outside the blocks is passed through by appendTail.
    Matcher m = STYLEABLE.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String block = m.group();
      Set<String> seen = new HashSet<>();
      Matcher a = ATTR_IN_STYLEABLE.matcher(block);
      StringBuilder b = new StringBuilder();
      while (a.find()) {
        String name = a.group(1);
        String rep = a.group();
        // seen is reset per block, so the same attr in two styleables stays in both.
        if (!seen.add(name)) rep = "";
        else if (name.startsWith("android:")) rep = "<attr name=\"" + name + "\"/>";
        // quoteReplacement keeps any $ or \ in the XML literal during appendReplacement.
        a.appendReplacement(b, Matcher.quoteReplacement(rep));
      }
      a.appendTail(b);
      m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static void compileR(Path gen, Path classes) throws IOException {
    List<File> files = new ArrayList<>();
    // Gathers the R.java of the app and of every extra package so they compile in one task.
    try (var w = Files.walk(gen)) { w.filter(p -> p.toString().endsWith(".java")).forEach(p -> files.add(p.toFile())); }
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
      // The output goes straight into classes, next to the AAR classes copied there.
      boolean ok = javac.getTask(null, fm, null, List.of("--release", "8", "-nowarn", "-d", classes.toString()),
          null, fm.getJavaFileObjectsFromFiles(files)).call();
      if (!ok) throw new IllegalStateException("R classes did not compile");
    }
  }

  static void writeTestConfig(Path testClasses, Path apk, Path manifest, String pkg) throws IOException {
    // Robolectric reads this file from the test classpath. The apk and manifest paths are absolute
    // because both were made absolute in main.
    Path f = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(f.getParent());
    Files.writeString(f, "android_resource_apk=" + apk + "\nandroid_custom_package=" + pkg
        + "\nandroid_merged_manifest=" + manifest + "\n");
  }

  static String treeStamp(Path p) throws IOException {
    // A missing path adds nothing to the stamp.
    if (!Files.exists(p)) return "";
    StringBuilder sb = new StringBuilder();
    try (var w = Files.walk(p)) {
      // sorted() fixes the walk order, so an unchanged tree gives the same text on every run.
      w.sorted().forEach(f -> {
        try {
          sb.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f)).append('\n');
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      });
    }
    return sb.toString();
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var w = Files.walk(p)) {
      // Reverse order deletes children before their directory, so each directory is empty when it
      // is deleted.
      for (Path f : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
    }
  }
}
