// Android resource step for a Maven build without Gradle / Android SDK.
// Run by exec-maven-plugin as a JDK single-file program:
//   java build/AndroidRes.java <basedir> <target> <appPackage> <framework-res.apk> [extraPackage:extraPackage...]
//  1. unzips every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar) to target/aars/{main,test}/<g.a>/
//  2. extracts their classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
//  3. copies each main AAR's res/ to target/aar-res/<g.a>/, rewriting what Debian's aapt v1 (Android 10) cannot link
//  4. runs aapt package: R.java (app + every library package) -> target/generated-sources/r, resources -> target/resources.ap_
//  5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources mode)
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidRes {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final int MAX_API = 29; // framework-res.apk of Debian's android-framework-res (Android 10)
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
  static final Pattern FW_REF = Pattern.compile("^[@?]\\*?android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)$");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static Set<String> fwPublic = new HashSet<>(); // "attr/lStar" style keys of PUBLIC framework resources
  static List<String> log = new ArrayList<>();

  public static void main(String[] args) throws Exception {
    // Positional arguments: base directory, target directory, app package, framework-res.apk path,
    // then an optional colon-separated list of extra packages read at the fourth index.
    Path base = Paths.get(args[0]), target = Paths.get(args[1]);
    String appPackage = args[2];
    Path frameworkRes = Paths.get(args[3]);
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    // Must run before any filtering or manifest merging, because fwAttrKnown and fwRefOk read the
    // fwPublic set that this call fills.
    loadFrameworkSymbols(frameworkRes);

    // 1+2: unpack AARs, put their classes on the class path
    List<Path> mainAars = unpackAll(target.resolve("aar-files/main"), target.resolve("aars/main"), classes);
    // The returned list of test AAR directories is not kept; test-only AARs contribute classes to
    // test-classes and nothing to resources, manifest or R classes.
    unpackAll(target.resolve("aar-files/test"), target.resolve("aars/test"), testClasses);

    // 3: filtered copies of library res folders; collect library packages
    Path aarRes = target.resolve("aar-res");
    // The filtered library copies are rebuilt from scratch on each run, so files removed from an
    // AAR cannot linger in aar-res.
    deleteTree(aarRes);
    List<String> resArgs = new ArrayList<>();
    // A TreeMap writes library R classes in sorted package order; several AARs declaring the same
    // package share one entry, and their R.txt files are merged into one R class.
    Map<String, List<Path>> packages = new TreeMap<>(); // library package -> its AARs' R.txt
    Path appRes = target.resolve("app-res");
    deleteTree(appRes);
    // The app's own res goes through the same filtering as the libraries, labelled "app" in the
    // log, so src/main/res itself is never modified.
    filterResTree(base.resolve("src/main/res"), appRes, "app");
    // Runs on the filtered copy, so the generated id file lands in target/app-res, which is
    // deleted again on the next run.
    declarePublicIds(appRes);
    resArgs.add("-S"); resArgs.add(appRes.toString());           // first -S wins over later ones
    for (Path aar : mainAars) {
      String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
      Path res = aar.resolve("res");
      boolean hasRes;
      // hasRes is true only when res exists and holds at least one entry, so an empty or absent
      // res folder adds no -S argument.
      try (Stream<Path> s = Files.isDirectory(res) ? Files.list(res) : Stream.empty()) { hasRes = s.findAny().isPresent(); }
      Path rtxt = aar.resolve("R.txt");
      boolean hasSymbols = Files.exists(rtxt) && Files.size(rtxt) > 0;
      // A library R class is made only for a known manifest package that differs from the app's
      // (aapt writes that R itself) and only when the AAR ships a non-empty R.txt.
      if (pkg != null && !pkg.equals(appPackage) && hasSymbols) packages.computeIfAbsent(pkg, k -> new ArrayList<>()).add(rtxt);
      if (hasRes) {
        // The output folder takes the unpacked AAR directory's name, which is the .aar file name
        // without its extension.
        Path out = aarRes.resolve(aar.getFileName());
        filterResTree(res, out, aar.getFileName().toString());
        resArgs.add("-S"); resArgs.add(out.toString());
      }
    }
    Files.write(target.resolve("aar-res-filter.log"), log);

    // 3b: manifest: app manifest + <application> components/permissions of every library manifest (aapt v1 merges nothing)
    Path manifest = target.resolve("merged/AndroidManifest.xml");
    mergeManifests(base.resolve("src/main/AndroidManifest.xml"), mainAars, appPackage, manifest);

    // 4: aapt v1
    Path gen = target.resolve("generated-sources/r");
    deleteTree(gen);
    Files.createDirectories(gen);
    // With -m, aapt creates package directories under the -J folder; --output-text-symbols writes
    // target/R.txt, which step 4b reads back; --auto-add-overlay lets later -S folders add
    // resources the earlier folders lack.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--no-crunch",
        "-M", manifest.toString(),
        "-I", frameworkRes.toString(),
        "--auto-add-overlay",
        "-J", gen.toString(),
        "--output-text-symbols", target.toString(),
        "-F", target.resolve("resources.ap_").toString()));
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    cmd.addAll(resArgs);
    // The exact command is saved so a failing aapt run can be repeated by hand, as the error
    // message below points out.
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    // inheritIO sends aapt's output straight to the Maven console; waitFor blocks until aapt has
    // finished writing R.java and resources.ap_.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new RuntimeException("aapt failed (" + rc + "); command in target/aapt-command.txt");

    // 4b: library R classes = each AAR's R.txt symbols with the ids aapt gave them in the app (like AGP does);
    //     much faster than aapt --extra-packages, which writes the full R for every package
    Map<String, String> ids = readSymbols(target.resolve("R.txt"));
    List<String> missing = new ArrayList<>();
    for (Map.Entry<String, List<Path>> e : packages.entrySet())
      writeLibraryR(gen, e.getKey(), e.getValue(), ids, missing);
    // Written even when empty, so a log left by a previous run is always overwritten.
    Files.write(target.resolve("r-missing-symbols.log"), missing);

    // 4c: packages whose R the code imports besides the app's own: the app's R under their names
    Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
    // For example "com.a.b:com.c.d" yields two copies of the app's R.java; the copies differ from
    // it only in their package line, and Pattern.quote makes the dots in the app package match
    // literally.
    for (String pkg : args.length > 4 ? args[4].split(":") : new String[0]) {
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, Files.readString(appR).replaceFirst("package " + Pattern.quote(appPackage) + ";", "package " + pkg + ";"));
    }

    // 5: Robolectric build-system API (binary resources)
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // The final empty element adds a trailing newline after the last property.
    Files.writeString(cfg, String.join("\n",
        "android_merged_manifest=" + manifest,
        "android_resource_apk=" + target.resolve("resources.ap_"),
        "android_custom_package=" + appPackage, ""));
    System.out.println("[AndroidRes] " + mainAars.size() + " AARs, " + packages.size() + " library R packages, "
        + log.size() + " resource rewrites (target/aar-res-filter.log), " + missing.size()
        + " library symbols not in the app's R.txt (target/r-missing-symbols.log)");
  }

  /** aapt v1 rejects <public type="id"> for ids that only exist as @+id in layouts: declare them in values. */
  static void declarePublicIds(Path res) throws IOException {
    Path values = res.resolve("values");
    if (!Files.isDirectory(values)) return;
    Set<String> declared = new TreeSet<>(), publicIds = new TreeSet<>();
    // Matches only public declarations that put type before name.
    Pattern pub = Pattern.compile("<public\\s+type=\"id\"\\s+name=\"([^\"]+)\"");
    // Counts an id as declared in any of three forms: item with type before name, item with name
    // before type (through the lookahead), or a bare id element; for example item name="x"
    // type="id" adds x.
    Pattern decl = Pattern.compile("<(?:item\\s+type=\"id\"\\s+|item\\s+(?=name=\"[^\"]*\"\\s+type=\"id\")|id\\s+)name=\"([^\"]+)\"");
    for (Path f : xmlFiles(values)) {
      String t = Files.readString(f);
      for (Matcher m = pub.matcher(t); m.find(); ) publicIds.add(m.group(1));
      for (Matcher m = decl.matcher(t); m.find(); ) declared.add(m.group(1));
    }
    // Only ids that are public but never declared remain; if every public id is already declared,
    // no file is written.
    publicIds.removeAll(declared);
    if (publicIds.isEmpty()) return;
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : publicIds) sb.append("    <item type=\"id\" name=\"").append(id).append("\" />\n");
    Files.writeString(values.resolve("zz_public_ids_generated.xml"), sb.append("</resources>\n").toString());
  }

  // ---------------------------------------------------------------- manifest merging (the small subset needed)
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  static void mergeManifests(Path appManifest, List<Path> aars, String appPackage, Path out) throws Exception {
    Document app = parse(appManifest);
    Element root = app.getDocumentElement();
    // Throws when the app manifest has no application element, since every library component is
    // merged into it.
    Element application = first(root, "application");
    for (Path aar : aars) {
      Path lm = aar.resolve("AndroidManifest.xml");
      if (!Files.exists(lm)) continue;
      Element lroot = parse(lm).getDocumentElement();
      for (Element e : children(lroot)) {
        String tag = e.getTagName();
        // Top-level permissions and features are copied once per android:name and inserted before
        // application, so they stay ahead of it in the output; an absent name reads as an empty
        // string, so only the first nameless element of a tag is copied.
        if (tag.equals("uses-permission") || tag.equals("permission") || tag.equals("uses-feature")) {
          if (find(root, tag, e.getAttributeNS(ANDROID_NS, "name")) == null)
            root.insertBefore(app.importNode(e, true), application);
        } else if (tag.equals("application")) {
          for (Element c : children(e)) {
            // An app component matches a library component when both tag and android:name agree;
            // only unmatched library components are imported whole.
            Element mine = find(application, c.getTagName(), c.getAttributeNS(ANDROID_NS, "name"));
            if (mine == null) { application.appendChild(app.importNode(c, true)); continue; }
            // An app component marked tools:node="remove" takes no library children; it is itself
            // deleted after all libraries have been merged.
            if ("remove".equals(mine.getAttributeNS(TOOLS_NS, "node"))) continue;
            for (Element md : children(c))              // e.g. more androidx.startup / firebase registrars
              if (find(mine, md.getTagName(), md.getAttributeNS(ANDROID_NS, "name")) == null)
                mine.appendChild(app.importNode(md, true));
          }
        }
      }
    }
    // children returns a snapshot list, so removing elements during this loop skips none; library
    // elements imported with tools:node="remove" are removed here as well.
    for (Element e : children(application))
      if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) application.removeChild(e);
    // Runs after the merge, so placeholders and tools attributes brought in by library manifests
    // are handled too.
    cleanManifest(root, appPackage);
    // Applies the same attribute filtering as layouts, dropping android attributes and framework
    // references unknown to API 29, with log entries labelled "manifest".
    fixXmlFile(root, "manifest");
    Files.createDirectories(out.getParent());
    write(app, out);
  }

  static void cleanManifest(Element e, String appPackage) {
    NamedNodeMap attrs = e.getAttributes();
    // Walks backwards because removing an attribute shifts the later indices of the NamedNodeMap;
    // for example "${applicationId}.provider" becomes "com.x.provider" for app package com.x.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())) { e.removeAttributeNode(a); continue; }
      if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", appPackage));
    }
    for (Element c : children(e)) cleanManifest(c, appPackage);
  }

  static Element first(Element parent, String tag) {
    for (Element c : children(parent)) if (c.getTagName().equals(tag)) return c;
    throw new IllegalStateException("no <" + tag + ">");
  }

  /**
   * getAttributeNS returns an empty string for an absent attribute, so passing an empty name
   * matches the first element of that tag that has no android:name.
   */
  static Element find(Element parent, String tag, String name) {
    for (Element c : children(parent))
      if (c.getTagName().equals(tag) && c.getAttributeNS(ANDROID_NS, "name").equals(name)) return c;
    return null;
  }

  // ---------------------------------------------------------------- R classes
  /** "type name" -> value text, from an R.txt ("int attr foo 0x7f040001" / "int[] styleable Foo { 0x.., 0x.. }"). */
  static Map<String, String> readSymbols(Path rtxt) throws IOException {
    Map<String, String> m = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rtxt)) {
      // A limit of 4 keeps the whole value as the last field even when it has spaces, for example
      // "{ 0x7f01, 0x7f02 }"; lines with fewer fields are skipped, and a repeated key keeps its
      // last value.
      String[] f = line.trim().split(" ", 4);
      if (f.length == 4) m.put(f[1] + " " + f[2], f[0] + "|" + f[3]);
    }
    return m;
  }

  static void writeLibraryR(Path gen, String pkg, List<Path> rtxts, Map<String, String> ids, List<String> missing) throws IOException {
    // Nested TreeMaps sort the nested classes by type and the fields by name; when several R.txt
    // files name the same symbol, the last one read wins.
    Map<String, Map<String, String>> byType = new TreeMap<>();
    for (Path rtxt : rtxts)
      for (Map.Entry<String, String> s : readSymbols(rtxt).entrySet()) {
        String[] tn = s.getKey().split(" ");
        String kind = s.getValue().split("\\|")[0];
        // The id is taken from the app's R.txt, so a library field carries the value aapt assigned
        // in the app, and its Java type comes from there as well.
        String v = ids.get(s.getKey());
        if (v == null && tn[0].equals("styleable") && tn[1].contains("_android_")) // e.g. ColorStateListItem_android_lStar
          v = ids.get("styleable " + tn[1].replace("_android_", "_"));              // -> ColorStateListItem_lStar
        if (v == null) {
          missing.add(pkg + ".R." + tn[0] + "." + tn[1]);
          // Fallbacks are an empty int array, -1 for a styleable index and 0 for any other int;
          // every symbol not found is listed in the missing log.
          v = kind.equals("int[]") ? "int[]|{ }" : "int|" + (tn[0].equals("styleable") ? "-1" : "0");
        }
        byType.computeIfAbsent(tn[0], k -> new TreeMap<>()).put(tn[1], v);
      }
    StringBuilder sb = new StringBuilder("/* generated by build/AndroidRes.java from the AAR's R.txt */\npackage " + pkg
        + ";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, Map<String, String>> t : byType.entrySet()) {
      sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
      for (Map.Entry<String, String> f : t.getValue().entrySet()) {
        String[] kv = f.getValue().split("\\|", 2);
        // For example "int[]|{ 0x7f01, 0x7f02 }" becomes the field initializer "new int[] {
        // 0x7f01, 0x7f02 }", and "int|0x7f040001" is used as is.
        String val = kv[0].equals("int[]") ? "new int[] " + kv[1] : kv[1];
        sb.append("    public static final ").append(kv[0]).append(' ').append(f.getKey()).append(" = ").append(val).append(";\n");
      }
      sb.append("  }\n");
    }
    sb.append("}\n");
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.toString());
  }

  // ---------------------------------------------------------------- AARs
  static List<Path> unpackAll(Path aarDir, Path outDir, Path classesOut) throws IOException {
    List<Path> result = new ArrayList<>();
    // A missing AAR folder yields an empty list, so a project with no test AARs passes through.
    if (!Files.isDirectory(aarDir)) return result;
    List<Path> aars;
    // Sorting fixes the AAR order, which in turn fixes the order of -S folders and of manifest
    // merging.
    try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    Files.createDirectories(classesOut);
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = outDir.resolve(name);
      Path stamp = dir.resolve(".unpacked");
      // Unzips again only when the stamp file is missing or older than the AAR, so unchanged AARs
      // are not extracted again on later builds.
      if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        deleteTree(dir);
        unzip(aar, dir, n -> true);
        // The stamp is written last, so an interrupted unzip leaves no stamp and is redone on the
        // next run.
        Files.writeString(stamp, "");
      }
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
      // Jars are extracted on every run into the shared classes folder; a class present in two
      // jars ends up with the copy from the jar extracted last.
      for (Path jar : jars)
        unzip(jar, classesOut, n -> !n.equals("META-INF/MANIFEST.MF") && !n.startsWith("META-INF/versions/"));
      result.add(dir);
    }
    return result;
  }

  interface NameFilter { boolean accept(String name); }

  static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (!filter.accept(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // Entries whose normalized path lies outside dest, such as names containing "..", are
        // skipped.
        if (!out.startsWith(dest)) continue;
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        // Copies only the current entry's bytes, since ZipInputStream ends each read at the entry
        // boundary.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    // A plain text search, not XML parsing: the first package="..." anywhere in the file wins, and
    // null is returned when there is none.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  // ---------------------------------------------------------------- framework symbols
  static void loadFrameworkSymbols(Path fw) throws Exception {
    // Merging stderr into stdout lets a single reader drain all of aapt's output.
    Process p = new ProcessBuilder("aapt", "dump", "resources", fw.toString()).redirectErrorStream(true).start();
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+): flags=0x([0-9a-f]+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher m = spec.matcher(line);
        // Keeps only specs whose flags have the 0x40000000 bit, the public flag; the key is, for
        // example, "attr/theme".
        if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) fwPublic.add(m.group(1));
      }
    }
    p.waitFor();
    // Success is judged by count rather than by exit code: fewer than 1000 public entries is
    // treated as a failed read.
    if (fwPublic.size() < 1000) throw new RuntimeException("could not read public symbols of " + fw);
  }

  static boolean fwAttrKnown(String name) { return fwPublic.contains("attr/" + name); }

  /** false if the value is a reference to a framework resource that API 29 does not have (public). */
  static boolean fwRefOk(String value) {
    // Null and any value that is not a framework reference count as fine; for example
    // "@android:color/white" checks "color/white", and "?android:colorAccent", having no type,
    // checks "attr/colorAccent".
    if (value == null) return true;
    Matcher m = FW_REF.matcher(value.trim());
    if (!m.matches()) return true;
    String type = m.group(1) == null ? "attr" : m.group(1);
    return fwPublic.contains(type + "/" + m.group(2));
  }

  // ---------------------------------------------------------------- res filtering
  static void filterResTree(Path res, Path out, String lib) throws Exception {
    if (!Files.isDirectory(res)) return;
    // pass 1: macros (aapt2 only) from values/*.xml
    Map<String, String> macros = new HashMap<>();
    List<Path> dirs;
    // Sorted, so macros defined in several values folders resolve to the one in the folder that
    // sorts last.
    try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
    for (Path d : dirs) {
      if (!d.getFileName().toString().startsWith("values")) continue;
      for (Path f : xmlFiles(d)) {
        String text = Files.readString(f);
        if (!text.contains("<macro")) continue;
        // Captures only macros whose body is plain text; a body holding child elements does not
        // match.
        Matcher m = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>").matcher(text);
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
    for (Path d : dirs) {
      String dn = d.getFileName().toString();
      Matcher vm = VERSION_QUALIFIER.matcher(dn);
      // For example values-v31 and values-night-v31 are dropped, while drawable-v21 is copied.
      if (vm.find() && Integer.parseInt(vm.group(1)) > MAX_API) { log.add(lib + ": dropped folder " + dn); continue; }
      Path od = out.resolve(dn);
      Files.createDirectories(od);
      try (Stream<Path> s = Files.list(d)) {
        for (Path f : s.sorted().collect(Collectors.toList())) {
          Path of = od.resolve(f.getFileName());
          // Images and other non-XML files are copied byte for byte.
          if (!f.toString().endsWith(".xml")) { Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING); continue; }
          String text = Files.readString(f);
          // A cheap text check: files containing none of these markers cannot need a rewrite and
          // skip XML parsing.
          boolean suspicious = text.contains("android:") || text.contains("\"@id/") || text.contains("<macro") || text.contains("@macro/")
              || text.contains("<id ") || text.contains("<overlayable") || text.contains("<staging-public-group")
              || text.contains("<dimen");
          if (!suspicious) { Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING); continue; }
          Document doc = parse(f);
          // values folders get the resource-table rewrites, while layouts, drawables and other
          // folders get the attribute rewrites; macro substitution below applies to both.
          boolean changed = dn.startsWith("values") ? fixValues(doc, lib + ":" + dn + "/" + f.getFileName())
                                                    : fixXmlFile(doc.getDocumentElement(), lib + ":" + dn + "/" + f.getFileName());
          changed |= substituteMacros(doc.getDocumentElement(), macros);
          // Unchanged files are copied as they were rather than re-serialized from the DOM.
          if (changed) write(doc, of); else Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  static List<Path> xmlFiles(Path d) throws IOException {
    // Not recursive, and Files.list gives no ordering guarantee.
    try (Stream<Path> s = Files.list(d)) { return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
  }

  static boolean fixValues(Document doc, String where) {
    boolean changed = false;
    Element root = doc.getDocumentElement();
    // children returns a snapshot list, so removing or replacing elements inside the loop does not
    // break the iteration.
    for (Element e : children(root)) {
      String tag = e.getTagName();
      String name = e.getAttribute("name");
      switch (tag) {
        case "macro": case "overlayable": case "staging-public-group": case "staging-public-group-final":
          root.removeChild(e); changed = true; log.add(where + ": removed <" + tag + " " + name + ">"); continue;
        case "id": // <id name=x/> -> <item type="id" name=x/>
          Element item = doc.createElement("item");
          item.setAttribute("type", "id"); item.setAttribute("name", name);
          root.replaceChild(item, e); changed = true; continue;
        case "declare-styleable":
          for (Element a : children(e)) {
            String an = a.getAttribute("name");
            if (!an.startsWith("android:")) continue;
            // substring(8) strips the "android:" prefix before the public-symbol lookup.
            if (!fwAttrKnown(an.substring(8))) { e.removeChild(a); changed = true; log.add(where + ": styleable " + name + " dropped " + an); continue; }
            if (a.hasAttribute("format") || a.hasChildNodes()) { // redefining a framework attr: aapt v1 refuses
              a.removeAttribute("format");
              while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
              changed = true;
            }
          }
          continue;
        case "attr":
          // A top-level android:x attr definition is removed only when x is unknown, without a log
          // entry.
          if (name.startsWith("android:") && !fwAttrKnown(name.substring(8))) { root.removeChild(e); changed = true; }
          continue;
        case "dimen": // aapt2 accepts <dimen>30%</dimen>; aapt v1 wants an explicit fraction item
          // For example <dimen name="w">30%</dimen> becomes an item of type dimen with format
          // fraction and the same text.
          if (e.getTextContent().trim().endsWith("%")) {
            Element it = doc.createElement("item");
            it.setAttribute("name", name); it.setAttribute("type", "dimen"); it.setAttribute("format", "fraction");
            it.setTextContent(e.getTextContent().trim());
            root.replaceChild(it, e); changed = true; log.add(where + ": dimen " + name + " -> fraction item");
            continue;
          }
          // A dimen without a percent value falls through to the generic reference checks below.
          break;
        default:
      }
      // An element with no child elements whose whole text is an unknown framework reference is
      // removed completely.
      if (!fwRefOk(e.getTextContent()) && e.getElementsByTagName("*").getLength() == 0) {
        root.removeChild(e); changed = true; log.add(where + ": removed " + tag + " " + name + " = " + e.getTextContent().trim()); continue;
      }
      // endsWith("array") also covers string-array and integer-array; an item without a name
      // attribute reads as an empty name, so only its text is checked.
      if (tag.equals("style") || tag.endsWith("array") || tag.equals("plurals")) {
        for (Element it : children(e)) {
          String in = it.getAttribute("name");
          boolean bad = in.startsWith("android:") && !fwAttrKnown(in.substring(8));
          bad |= !fwRefOk(it.getTextContent());
          if (bad) { e.removeChild(it); changed = true; log.add(where + ": " + name + " dropped item " + in + " " + it.getTextContent().trim()); }
        }
        // A style whose parent is an unknown framework style is removed together with all its
        // remaining items.
        if (tag.equals("style") && !fwRefOk(e.getAttribute("parent"))) {
          log.add(where + ": style " + name + " parent " + e.getAttribute("parent") + " unknown -> removed");
          root.removeChild(e); changed = true;
        }
      }
    }
    return changed;
  }

  static boolean fixXmlFile(Element el, String where) {
    boolean changed = false;
    NamedNodeMap attrs = el.getAttributes();
    // Walks backwards so that removing an attribute does not shift the indices still to be
    // visited.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      boolean bad = ANDROID_NS.equals(a.getNamespaceURI()) && !fwAttrKnown(a.getLocalName());
      // Any attribute, whatever its namespace, is dropped when its whole value is an unknown
      // framework reference.
      bad |= !fwRefOk(a.getValue());
      if (bad) { el.removeAttributeNode(a); changed = true; log.add(where + ": <" + el.getTagName() + "> dropped " + a.getName() + "=" + a.getValue()); }
      else if (a.getValue().startsWith("@id/")) { a.setValue("@+id/" + a.getValue().substring(4)); changed = true; } // aapt v1: no forward refs
    }
    for (Element c : children(el)) changed |= fixXmlFile(c, where);
    return changed;
  }

  static boolean substituteMacros(Node n, Map<String, String> macros) {
    // With no macros the tree is not walked at all.
    if (macros.isEmpty()) return false;
    boolean changed = false;
    if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.ATTRIBUTE_NODE) {
      String v = n.getNodeValue();
      if (v != null && v.contains("@macro/")) {
        // Repeats up to five rounds so a macro whose value names another macro resolves; unknown
        // names stay unchanged through getOrDefault, so such text simply uses up the five rounds.
        for (int depth = 0; depth < 5 && v.contains("@macro/"); depth++) {
          Matcher m = MACRO_REF.matcher(v);
          StringBuilder sb = new StringBuilder();
          while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
          m.appendTail(sb);
          v = sb.toString();
        }
        n.setNodeValue(v);
        // Reports a change whenever "@macro/" was present, even if no name resolved.
        changed = true;
      }
      return changed;
    }
    if (n.getAttributes() != null)
      for (int i = 0; i < n.getAttributes().getLength(); i++) changed |= substituteMacros(n.getAttributes().item(i), macros);
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) changed |= substituteMacros(c, macros);
    return changed;
  }

  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
    return l;
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory f1 = DocumentBuilderFactory.newInstance();
    // Namespace awareness is required for the getAttributeNS and getNamespaceURI checks used on
    // android and tools attributes.
    f1.setNamespaceAware(true);
    return f1.newDocumentBuilder().parse(f.toFile());
  }

  static void write(Document doc, Path out) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse path order deletes children before their parent directories; a missing path does
    // nothing.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
