/*
 * Merges the app's resources with those unpacked from each library AAR through aapt, then writes
 * an R class for each library package. main first unpacks test AARs for classes alone, then main
 * AARs, with unpack also collecting each one's res folder, R.txt symbols and manifest package. It
 * runs aapt with those folders, reads the app's R.txt and writes each library's R.java. The
 * generated file holds only the symbols that library declared, with values taken from the merged
 * app R.txt. unpack must finish before aapt runs, since it builds the -S list.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin): puts each AAR's classes on the class path, hands the AARs'
 * res/ to Debian's aapt with the app's, writes R for the app and for each library package, and
 * tells Robolectric where the resource apk is. Arguments: the project folder and the target folder.
 */
public class Aars {
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]), target = Paths.get(a[1]);
    // A null symbols map makes unpack copy classes only, so test AARs add no resources to aapt.
    unpack(target.resolve("aars/test"), target.resolve("test-classes"), null);
    Map<String, List<String>> libSymbols = new TreeMap<>();
    // --output-text-symbols writes the R.txt read back below; -F names res.ap_, the file the test
    // config points at.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-J", target.resolve("r").toString(), "-F", target.resolve("res.ap_").toString(),
        "--output-text-symbols", target.toString(), "-S", base.resolve("src/main/res").toString()));
    // Library res folders follow the app's own -S, in sorted AAR file order.
    for (Path res : unpack(target.resolve("aars/main"), target.resolve("classes"), libSymbols)) {
      cmd.add("-S");
      cmd.add(res.toString());
    }
    Files.createDirectories(target.resolve("r"));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    // Maps "class name" to "type value"; e.g. "int id title 0x7f0a0001" gives key "id title",
    // value "int 0x7f0a0001". The split limit keeps an int[] value such as "{ 0x1, 0x2 }" whole.
    Map<String, String> app = new HashMap<>();
    for (String line : Files.readAllLines(target.resolve("R.txt"))) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) app.put(f[1] + " " + f[2], f[0] + " " + f[3]);
    }
    for (Map.Entry<String, List<String>> e : libSymbols.entrySet()) {
      Map<String, StringBuilder> types = new TreeMap<>();
      // TreeSet drops duplicate keys, as when two AARs share a package, and sorts the fields; keys
      // missing from the app's R.txt are skipped.
      for (String key : new TreeSet<>(e.getValue())) {
        String v = app.get(key);
        if (v == null) continue;
        String[] k = key.split(" "), t = v.split(" ", 2);
        // e.g. key "id title" with value "int 0x7f0a0001" adds "public static final int title =
        // 0x7f0a0001;" to nested class id.
        types.computeIfAbsent(k[0], x -> new StringBuilder()).append("    public static final ")
            .append(t[0]).append(' ').append(k[1]).append(" = ").append(t[1]).append(";\n");
      }
      StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      types.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
      Path out = target.resolve("r").resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, src.append("}\n"));
    }
    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    // An absolute path resolves whatever the test run's working directory is.
    Files.writeString(config, "android_resource_apk=" + target.resolve("res.ap_").toAbsolutePath() + "\n");
  }

  /** Unpacks classes.jar and libs/*.jar of each AAR into classes; with symbols, also res/ and R.txt. */
  static List<Path> unpack(Path aars, Path classes, Map<String, List<String>> symbols) throws IOException {
    List<Path> resDirs = new ArrayList<>();
    // A missing folder yields no classes and no res folders, so a project without AARs still
    // builds.
    if (!Files.isDirectory(aars)) return resDirs;
    List<Path> files = new ArrayList<>();
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) { ds.forEach(files::add); }
    // A fixed order means that when two AARs hold the same class file, the later name overwrites
    // predictably.
    Collections.sort(files);
    for (Path aar : files) {
      // e.g. target/aars/main/foo.aar extracts to target/aars/res/foo; entry names keep their res/
      // prefix, hence the res.resolve("res") check below.
      Path res = aars.resolveSibling("res").resolve(aar.getFileName().toString().replace(".aar", ""));
      String pkg = null;
      List<String> rtxt = new ArrayList<>();
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry en : Collections.list(zip.entries())) {
          String n = en.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(en))) {
              for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                String cn = c.getName();
                if (!c.isDirectory() && (cn.endsWith(".class") || cn.endsWith(".kotlin_module"))) copy(jar, classes.resolve(cn));
              }
            }
          } else if (symbols != null && n.startsWith("res/") && !en.isDirectory()) {
            byte[] b = zip.getInputStream(en).readAllBytes();
            if (n.startsWith("res/values")) {
              // ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes pass through
              // unchanged; only self-closing id tags with double quotes match.
              String s = new String(b, StandardCharsets.ISO_8859_1)
                  .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
              b = s.getBytes(StandardCharsets.ISO_8859_1);
            }
            copy(new ByteArrayInputStream(b), res.resolve(n));
          } else if (symbols != null && n.equals("R.txt")) {
            for (String line : new String(zip.getInputStream(en).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
              // trim drops a trailing carriage return; values are ignored because the merged R.txt
              // supplies them.
              String[] f = line.trim().split(" ");
              if (f.length >= 3) rtxt.add(f[1] + " " + f[2]);
            }
          } else if (symbols != null && n.equals("AndroidManifest.xml")) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(en).readAllBytes(), StandardCharsets.UTF_8));
            if (m.find()) pkg = m.group(1);
          }
        }
      }
      if (symbols != null && Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res"));
      // An AAR lacking a package or R.txt symbols gets no R class; AARs sharing a package merge
      // their lists.
      if (symbols != null && pkg != null && !rtxt.isEmpty()) symbols.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rtxt);
    }
    return resDirs;
  }

  static void copy(InputStream in, Path to) throws IOException {
    Files.createDirectories(to.getParent());
    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
