// Builds the Android resources of the app with Debian's aapt (aapt 1, API 29), the way the Android
// Gradle plugin would for unit tests with includeAndroidResources:
//   * app res + the res/ of every unpacked AAR (as aapt overlays) -> one resource apk,
//   * R.java for the app package and for every AAR package (--extra-packages),
//   * the numeric ids of the hand-kept app R.java pinned with a generated values/public.xml, and
//     checked against what aapt assigned,
//   * com/android/tools/test_config.properties, which Robolectric reads from the test class path.
// Run with a plain JDK (java AndroidRes.java ...): no dependencies.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Turns an app's res, its AARs and a hand-kept R.java into one aapt 1 resource apk, generated R
 * classes and a Robolectric properties file. main reads --key=value options into the shared opt
 * map, clears out and gen, lists the framework attrs, unpacks the AARs and copies each AAR's res
 * through copyResForAapt1, which fills the shared patchLog. It then writes a public.xml from the
 * hand-kept R.java, runs aapt package and compares aapt's R.java with the ids it pinned. The
 * framework attr set must be read before any AAR res is copied, because the patching keeps or
 * drops android: attrs by that set.
 */
public class AndroidRes {
  /**
   * Options keyed by the argument text between its first two characters and its first '='. Only
   * main reads them.
   */
  static Map<String, String> opt = new HashMap<>();
  /**
   * Paths of the AAR res files that copyResForAapt1 changed, in copy order. main writes the list
   * out once every AAR has been copied.
   */
  static List<String> patchLog = new ArrayList<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      int i = a.indexOf('=');
      // For --max-api=29 this gives max-api -> 29. A value may itself hold '=', since the split is
      // at the first one. An argument with no '=' makes substring throw.
      opt.put(a.substring(2, i), a.substring(i + 1));
    }
    // out, gen, manifest, res, framework, aars, classes and test-config must all be given;
    // Paths.get throws on a missing (null) option.
    Path out = Paths.get(opt.get("out"));
    Path gen = Paths.get(opt.get("gen"));
    Path manifest = Paths.get(opt.get("manifest"));
    Path appRes = Paths.get(opt.get("res"));
    // Without r-java, no id is pinned and the check in step 5 is skipped.
    Path rJava = opt.containsKey("r-java") ? Paths.get(opt.get("r-java")) : null;
    String framework = opt.get("framework");
    String aapt = opt.getOrDefault("aapt", "aapt");
    // Becomes aapt's --max-res-version.
    int maxApi = Integer.parseInt(opt.getOrDefault("max-api", "29"));

    // Both trees are emptied first, so an R.java, overlay or asset from an earlier run cannot
    // reach this one. unzip also keeps any file already present, so without this an old file would
    // win.
    deleteTree(out);
    deleteTree(gen);
    Files.createDirectories(out);
    Files.createDirectories(gen);

    // 1. framework attrs that this aapt's framework-res.apk knows
    Set<String> frameworkAttrs = frameworkAttrs(aapt, framework, out);

    // 2. the AARs: unpack each, put classes.jar + libs/*.jar on the class path, then package name, res, assets
    List<Path> aarDirs = unpackAars(Paths.get(opt.get("aars")), out.resolve("aars"), Paths.get(opt.get("classes")));
    // Only classes are taken from the test AARs: the returned dirs are dropped, so their res and
    // assets never reach aapt.
    if (opt.containsKey("test-aars")) unpackAars(Paths.get(opt.get("test-aars")), out.resolve("test-aars"), Paths.get(opt.get("test-classes")));
    String appPackage = manifestPackage(manifest);
    LinkedHashSet<String> extraPackages = new LinkedHashSet<>();
    // R classes for packages of the app's own former library modules (e.g. ai.cymezo.lib_share_center)
    for (String x : opt.getOrDefault("extra-r-packages", "").split("[,:]")) if (!x.isBlank()) extraPackages.add(x.trim());
    List<Path> overlayRes = new ArrayList<>();
    Path assetsOut = out.resolve("assets");
    Files.createDirectories(assetsOut);
    if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) {
      copyTree(Paths.get(opt.get("assets")), assetsOut, false);
    }
    int patched = 0;
    for (Path aar : aarDirs) {
      Path m = aar.resolve("AndroidManifest.xml");
      // An unpacked AAR without a manifest adds no package, res or assets.
      if (!Files.exists(m)) continue;
      String pkg = manifestPackage(m);
      // A library with the app's own package adds no extra package, because aapt writes that R
      // anyway.
      if (pkg != null && !pkg.equals(appPackage)) extraPackages.add(pkg);
      Path res = aar.resolve("res");
      // This is a prefix match on the unpacked dir name, so --skip-res=foo also skips foo-bar. The
      // name is the AAR file name without .aar.
      boolean skip = Arrays.stream(opt.getOrDefault("skip-res", "").split(",")).anyMatch(x -> !x.isBlank() && aar.getFileName().toString().startsWith(x.trim()));
      if (skip) System.out.println("[aapt] res of " + aar.getFileName() + " left out (--skip-res)");
      if (!skip && Files.isDirectory(res) && hasFiles(res)) {
        // Each AAR gets its own copy under aar-res, so the patching never writes into the unpacked
        // AAR.
        Path copy = out.resolve("aar-res").resolve(aar.getFileName().toString());
        patched += copyResForAapt1(res, copy, frameworkAttrs, maxApi);
        overlayRes.add(copy);
      }
      Path assets = aar.resolve("assets");
      // With keepExisting, the app's assets and those of AARs earlier in sorted order win over
      // later AARs.
      if (Files.isDirectory(assets)) copyTree(assets, assetsOut, true);
    }

    // Written even when empty, so the file always reflects this run.
    Files.write(out.resolve("patched-for-aapt1.txt"), patchLog);

    // 3. app res + public.xml pinning the ids of the hand-kept R.java
    Path appResOut = out.resolve("app-res");
    if (Files.isDirectory(appRes)) copyTree(appRes, appResOut, false);
    // values/ is created here because public_pinned_ids.xml goes there even when the app res has
    // no values dir.
    Files.createDirectories(appResOut.resolve("values"));
    // TreeMaps keep the pinned and unpinnable ids sorted by type/name in the messages.
    Map<String, Long> pinned = new TreeMap<>();
    Map<String, Long> unpinnable = new TreeMap<>();
    if (rJava != null && Files.exists(rJava)) {
      Map<String, Long> handKept = readRJava(rJava);
      Map<String, String> defined = definedResources(appResOut);
      StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (Map.Entry<String, Long> e : handKept.entrySet()) {
        // defined is keyed in R.java spelling and gives back the real name, which public.xml
        // needs. For example, @+id/my.id is stored under id/my_id with the value my.id.
        String realName = defined.get(e.getKey());
        // A field of the hand-kept R.java with no resource in the app res is neither pinned nor
        // checked.
        if (realName == null) continue;
        // The type is the R inner class name, such as string or layout.
        String type = e.getKey().split("/", 2)[0];
        // aapt 1 aborts ("First type is not attr!") unless attr is type 0x01: attr ids cannot be pinned
        if (type.equals("attr")) { unpinnable.put(e.getKey(), e.getValue()); continue; }
        // aapt 1 checks public ids before it collects the @+id/ of layouts: declare those ids here too
        if (type.equals("id")) pub.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", realName));
        // %08x writes the id as eight hex digits; for example, 2131230720 becomes 0x7f080000.
        pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, realName, e.getValue()));
        // pinned holds exactly the ids written to public.xml, and step 5 checks exactly these.
        pinned.put(e.getKey(), e.getValue());
      }
      pub.append("</resources>\n");
      Files.writeString(appResOut.resolve("values/public_pinned_ids.xml"), pub);
      System.out.println("[aapt] pinned " + pinned.size() + " of " + handKept.size() + " ids of " + rJava.getFileName() + " (the others have no resource in res/)");
    }

    // 4. aapt
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "--max-res-version", String.valueOf(maxApi), "--non-constant-id",
        "-M", manifest.toString(), "-I", framework, "-S", appResOut.toString()));
    // Each patched AAR copy is a further -S after the app res. With --auto-add-overlay, aapt adds
    // resources that only an overlay defines instead of rejecting them.
    for (Path p : overlayRes) { cmd.add("-S"); cmd.add(p.toString()); }
    // -A is passed only when at least one regular file was copied into assets.
    if (hasFiles(assetsOut)) { cmd.add("-A"); cmd.add(assetsOut.toString()); }
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    Path apk = out.resolve("resources.ap_");
    // -J writes each R.java under gen in its package path, and --output-text-symbols writes R.txt
    // into out.
    cmd.addAll(List.of("-F", apk.toString(), "-J", gen.toString(), "--output-text-symbols", out.toString()));
    Files.write(out.resolve("aapt-command.txt"), List.of(String.join(" ", cmd)));
    System.out.println("[aapt] " + overlayRes.size() + " AAR res dirs (" + patched + " files patched for aapt 1), "
        + extraPackages.size() + " extra R packages");
    // stderr is merged into stdout, and the output is read to its end before waitFor, so a full
    // pipe cannot stall aapt.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // The log is written before the exit code is checked, so a failed run leaves it in out.
    Files.writeString(out.resolve("aapt.log"), log);
    if (rc != 0) {
      // At most 20000 characters are printed; the whole log stays in aapt.log.
      System.err.println(log.length() > 20000 ? log.substring(0, 20000) + "\n...(see " + out.resolve("aapt.log") + ")" : log);
      throw new RuntimeException("aapt failed with exit code " + rc);
    }

    // 5. check that aapt honoured the pinned ids; aapt's app R is the one compiled (the hand-kept one is the id specification)
    Path genAppR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
    if (rJava != null && Files.exists(rJava) && Files.exists(genAppR)) {
      Map<String, Long> assigned = readRJava(genAppR);
      List<String> bad = new ArrayList<>();
      for (Map.Entry<String, Long> e : pinned.entrySet()) {
        Long got = assigned.get(e.getKey());
        // An id that aapt did not assign compares unequal to null and is reported as "none".
        if (!e.getValue().equals(got)) bad.add(e.getKey() + " pinned 0x" + Long.toHexString(e.getValue()) + " got " + (got == null ? "none" : "0x" + Long.toHexString(got)));
      }
      // Any pinned id that moved fails the run.
      if (!bad.isEmpty()) throw new RuntimeException("aapt did not keep " + bad.size() + " pinned ids: " + bad);
      System.out.println("[aapt] all " + pinned.size() + " pinned ids kept");
      Files.copy(genAppR, out.resolve("R.java.generated"), StandardCopyOption.REPLACE_EXISTING);
      List<String> moved = new ArrayList<>();
      // Attr ids could not be pinned, so here they are only compared.
      for (Map.Entry<String, Long> e : unpinnable.entrySet()) {
        Long got = assigned.get(e.getKey());
        if (!e.getValue().equals(got)) moved.add(e.getKey() + " 0x" + Long.toHexString(e.getValue()) + " -> " + (got == null ? "none" : "0x" + Long.toHexString(got)));
      }
      if (!moved.isEmpty()) {
        String msg = moved.size() + " attr ids of " + rJava.getFileName() + " differ from the resource table (aapt 1 puts attr at type 0x01): " + moved
            + "; the R.attr/R.styleable values compiled from the hand-kept R.java are wrong at run time. aapt's R is in " + out.resolve("R.java.generated");
        // parseBoolean is true only for "true" in any case, so by default a moved attr id is just
        // a warning.
        if (Boolean.parseBoolean(opt.getOrDefault("strict-ids", "false"))) throw new RuntimeException(msg);
        System.out.println("[aapt] WARNING: " + msg);
      }
    }

    // 6. Robolectric's test config
    Path testConfig = Paths.get(opt.get("test-config"));
    Files.createDirectories(testConfig.getParent());
    Properties props = new Properties();
    // Absolute paths keep the properties valid whatever working directory the tests run in.
    props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
    props.setProperty("android_merged_assets", assetsOut.toAbsolutePath().toString());
    props.setProperty("android_custom_package", appPackage);
    try (Writer w = Files.newBufferedWriter(testConfig)) { props.store(w, "written by tools/AndroidRes.java"); }
    System.out.println("[aapt] wrote " + apk + " and " + testConfig);
  }

  // ---------------------------------------------------------------------------------------------

  /** Unzips every *.aar of dir into unpacked/NAME/ and the classes of its classes.jar and libs/*.jar into classes/. */
  static List<Path> unpackAars(Path dir, Path unpacked, Path classes) throws IOException {
    List<Path> result = new ArrayList<>();
    // A missing dir yields an empty list, and nothing is created.
    if (!Files.isDirectory(dir)) return result;
    List<Path> aars;
    // Sorting by name makes the first-wins rule of unzip follow AAR name order.
    try (Stream<Path> s = Files.list(dir)) { aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    Files.createDirectories(classes);
    int n = 0;
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path to = unpacked.resolve(name);
      unzip(aar, to, e -> true);
      result.add(to);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(to.resolve("classes.jar"))) jars.add(to.resolve("classes.jar"));
      if (Files.isDirectory(to.resolve("libs"))) {
        try (Stream<Path> s = Files.list(to.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      }
      for (Path jar : jars) {
        // Each jar's MANIFEST.MF, module-info.class and META-INF/versions/ entries are left out,
        // so only plain entries are merged into classes. n counts only the files newly written.
        n += unzip(jar, classes, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class") && !e.startsWith("META-INF/versions/"));
      }
    }
    System.out.println("[aar] " + aars.size() + " AARs from " + dir.getFileName() + ": " + n + " class-path files into " + classes);
    return result;
  }

  /** Unzips the entries accepted by filter; an entry already in dest is left alone (first AAR wins, like a class path). */
  static int unzip(Path zip, Path dest, java.util.function.Predicate<String> filter) throws IOException {
    int n = 0;
    try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip.toFile())) {
      for (java.util.zip.ZipEntry e : Collections.list(z.entries())) {
        if (e.isDirectory() || !filter.test(e.getName())) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, such as ../x, is skipped.
        if (!t.startsWith(dest.normalize())) continue;
        // A file already there is kept; this is what makes the first jar win.
        if (Files.exists(t)) continue;
        Files.createDirectories(t.getParent());
        try (InputStream in = z.getInputStream(e)) { Files.copy(in, t); }
        n++;
      }
    }
    return n;
  }

  static Set<String> frameworkAttrs(String aapt, String framework, Path out) throws Exception {
    // aapt dump resources prints each resource of the framework apk; only spec lines of
    // android:attr are kept.
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Set<String> attrs = new HashSet<>();
    Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      String line;
      while ((line = r.readLine()) != null) {
        Matcher m = pat.matcher(line);
        if (m.find()) attrs.add(m.group(1));
      }
    }
    // waitFor comes after the output has been fully read. The exit code itself is not checked.
    p.waitFor();
    // Fewer than 1000 names is taken as a failed dump, because error text matches no spec line.
    if (attrs.size() < 1000) throw new RuntimeException("could not list the attrs of " + framework);
    return attrs;
  }

  /**
   * Group 1 is the tag (attr or item), group 3 the framework attr name and group 5 either "/>" or
   * a body closed by the same tag, matched lazily across lines.
   */
  static final Pattern ANDROID_ATTR_IN_VALUES = Pattern.compile("<(attr|item)\\b([^>]*?)\\bname=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/>|>.*?</\\1>)", Pattern.DOTALL);
  /**
   * Only the self-closing form with name as the sole attribute matches.
   */
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  static final Pattern FORMAT_ATTR = Pattern.compile("\\s+format=\"[^\"]*\"");
  static final Pattern ANDROID_ATTR_ATTRIBUTE = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
  static final Pattern ANDROID_ATTR_REF = Pattern.compile("\\?android:attr/([A-Za-z0-9_]+)|\\?android:([A-Za-z0-9_]+)");
  /**
   * These elements are removed whole, in either self-closing or body form, before any other
   * rewrite.
   */
  static final Pattern AAPT1_UNSUPPORTED_VALUES = Pattern.compile("<(public|public-group|staging-public-group|staging-public-group-final|macro|overlayable)\\b[^>]*?(/>|>.*?</\\1>)", Pattern.DOTALL);

  /** Copies an AAR's res/ and removes what aapt 1 (API 29) cannot compile. Returns the number of changed files. */
  static int copyResForAapt1(Path res, Path dest, Set<String> fwAttrs, int maxApi) throws IOException {
    int[] changed = {0};
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      Path rel = res.relativize(f);
      Path to = dest.resolve(rel.toString());
      Files.createDirectories(to.getParent());
      // Non-XML files, such as PNGs, are copied byte for byte.
      if (!f.toString().endsWith(".xml")) { Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING); continue; }
      // The first path segment is the resource dir, such as values-v21 or layout.
      String dir = rel.getName(0).toString();
      String s = Files.readString(f, StandardCharsets.UTF_8);
      String orig = s;
      if (dir.equals("values") || dir.startsWith("values-")) {
        s = AAPT1_UNSUPPORTED_VALUES.matcher(s).replaceAll("");
        // <id name="x"/> (written by AGP) is <item type="id" name="x"/> for aapt 1
        s = replace(s, ID_TAG, m -> "<item type=\"id\" name=\"" + m.group(1) + "\"/>");
        // a framework attr this framework-res.apk lacks (android:lStar, API 31) goes; a known one loses
        // any format="" (a re-declaration, which aapt 1 rejects)
        // In a <declare-styleable>, an unknown one becomes a local attr "android_X": the R field
        // (Styleable_android_X), which the library's classes.jar reads, keeps existing.
        s = replace(s, ANDROID_ATTR_IN_VALUES, m -> fwAttrs.contains(m.group(3))
            ? (m.group(1).equals("attr") ? FORMAT_ATTR.matcher(m.group(0)).replaceAll("") : m.group(0))
            : m.group(1).equals("attr")
                ? "<attr name=\"android_" + m.group(3) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
                : "");
      } else {
        // Outside values, each android:X="..." attribute with X unknown to the framework is
        // deleted along with its leading whitespace; known ones stay as they are.
        s = replace(s, ANDROID_ATTR_ATTRIBUTE, m -> fwAttrs.contains(m.group(1)) ? m.group(0) : "");
      }
      // Comparing with the original text counts a file only when a rewrite changed it.
      if (!s.equals(orig)) { changed[0]++; patchLog.add(dest.getFileName() + "/" + rel); }
      // Every XML file is written, changed or not, so the copy holds the whole res tree.
      Files.writeString(to, s, StandardCharsets.UTF_8);
    }
    return changed[0];
  }

  static String replace(String s, Pattern p, java.util.function.Function<Matcher, String> f) {
    Matcher m = p.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
    m.appendTail(sb);
    return sb.toString();
  }

  static String manifestPackage(Path manifest) throws IOException {
    // Returns the first package attribute of a manifest tag, even across lines, or null when there
    // is none.
    Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  /** type/name -> id for the int fields of an R.java (styleable arrays and indexes skipped). */
  static Map<String, Long> readRJava(Path r) throws IOException {
    Map<String, Long> ids = new LinkedHashMap<>();
    String type = null;
    // A class line sets the current type until the next one. Only lowercase names match, so the
    // outer R class is not taken as a type.
    Pattern cls = Pattern.compile("class\\s+([a-z_]+)\\s*\\{");
    // Only hex literals match; an int field with a decimal value is not read.
    Pattern fld = Pattern.compile("static\\s+(?:final\\s+)?int\\s+([A-Za-z0-9_]+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");
    for (String line : Files.readAllLines(r)) {
      Matcher c = cls.matcher(line);
      if (c.find()) { type = c.group(1); continue; }
      Matcher f = fld.matcher(line);
      // "public static final int app_name=0x7f0e001b;" under class string becomes string/app_name
      // -> 0x7f0e001b. Fields seen before any inner class are skipped.
      if (f.find() && type != null && !type.equals("styleable")) ids.put(type + "/" + f.group(1), Long.decode(f.group(2)));
    }
    return ids;
  }

  static final Set<String> VALUE_TYPES = Set.of("string", "color", "dimen", "bool", "integer", "style", "attr", "plurals", "array", "fraction", "drawable", "id");

  /** type/name in R.java spelling (. and - as _) -> resource name, for every resource defined in a res dir. */
  static Map<String, String> definedResources(Path res) throws IOException {
    Map<String, String> out = new HashMap<>();
    // Dots are accepted in id names; rName maps them to '_' for the key.
    Pattern newId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    Pattern valueEl = Pattern.compile("<(string-array|integer-array|string|color|dimen|bool|integer|style|attr|plurals|array|fraction|drawable|item|declare-styleable)\\b([^>]*)>");
    Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
    Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      String dir = res.relativize(f).getName(0).toString();
      // The type is the dir name before its first '-', so drawable-hdpi gives drawable and
      // values-v21 gives values.
      String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
      String fileName = f.getFileName().toString();
      // Non-XML files add no ids, only their file name below.
      String text = fileName.endsWith(".xml") ? Files.readString(f) : "";
      Matcher idm = newId.matcher(text);
      while (idm.find()) out.put("id/" + rName(idm.group(1)), idm.group(1));
      if (type.equals("values")) {
        Matcher m = valueEl.matcher(text);
        while (m.find()) {
          String el = m.group(1);
          Matcher n = nameAttr.matcher(m.group(2));
          if (!n.find()) continue;
          String name = n.group(1);
          // Framework names are not app resources.
          if (name.startsWith("android:")) continue;
          String t = el;
          if (el.equals("item")) {
            Matcher tm = typeAttr.matcher(m.group(2));
            if (!tm.find()) continue; // an item of a style or plurals
            t = tm.group(1);
          }
          // string-array and integer-array both live in R.array.
          if (t.equals("string-array") || t.equals("integer-array")) t = "array";
          // Styleables are skipped, as readRJava skips them too.
          if (t.equals("declare-styleable")) continue;
          out.put(t + "/" + rName(name), name);
        }
      } else {
        // The name is cut at the first dot, or before .9.png: btn.9.png gives btn and icon.webp
        // gives icon. A later file with the same key replaces an earlier one.
        String base = fileName.endsWith(".9.png") ? fileName.substring(0, fileName.length() - 6)
            : fileName.contains(".") ? fileName.substring(0, fileName.indexOf('.')) : fileName;
        out.put(type + "/" + rName(base), base);
      }
    }
    return out;
  }

  /**
   * For example, abc.foo-bar becomes abc_foo_bar.
   */
  static String rName(String n) { return n.replace('.', '_').replace('-', '_'); }

  static boolean hasFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return false;
    // A tree holding only empty directories counts as having no files.
    try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  static void copyTree(Path from, Path to, boolean keepExisting) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      Path t = to.resolve(from.relativize(f).toString());
      // When keepExisting is false, REPLACE_EXISTING lets files in from overwrite those already in
      // to.
      if (keepExisting && Files.exists(t)) continue;
      Files.createDirectories(t.getParent());
      Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts each child before its parent, so each directory is empty by the time it
      // is deleted.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
