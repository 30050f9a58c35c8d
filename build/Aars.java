// Unpacks the AAR dependencies that maven-dependency-plugin copied to <target>/aar-files/{main,test}:
// each AAR goes to <target>/aars/<name>/ (resources for aapt), the classes of its classes.jar and libs/*.jar
// go to target/classes (test AARs: target/test-classes), and the packages of their manifests to aars/packages.txt.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aars {
    public static void main(String[] args) throws IOException {
        // args[0] is the build's target directory; aar-files, aars, classes and test-classes are
        // all resolved under it.
        Path target = Paths.get(args[0]);
        Path aars = target.resolve("aars");
        Files.createDirectories(aars);
        Set<String> packages = new TreeSet<>();
        for (String scope : new String[] {"main", "test"}) {
            Path from = target.resolve("aar-files").resolve(scope);
            // A scope with no copied AARs is skipped, so projects without test AARs still work.
            if (!Files.isDirectory(from)) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            try (DirectoryStream<Path> files = Files.newDirectoryStream(from, "*.aar")) {
                for (Path aar : files) {
                    // Only a trailing ".aar" is removed, so "x.aar" unpacks to aars/x.
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    Path dir = aars.resolve(name);
                    // .done is created only after unzip and fixIds both succeed, so an AAR that
                    // failed midway is unpacked again on the next run.
                    if (!Files.exists(dir.resolve(".done"))) {
                        unzip(Files.newInputStream(aar), dir);
                        fixIds(dir.resolve("res"));
                        Files.createFile(dir.resolve(".done"));
                    }
                    List<Path> jars = new ArrayList<>();
                    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                    if (Files.isDirectory(dir.resolve("libs"))) {
                        try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                            for (Path jar : libs) jars.add(jar);
                        }
                    }
                    // Runs on every run, also for AARs already marked done, so target/classes gets
                    // the jar classes even when only the unpacked copy survived.
                    for (Path jar : jars) unzip(Files.newInputStream(jar), classes);
                    if (scope.equals("main")) {
                        String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8");
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        // Only main AARs with a res directory give a package; the TreeSet drops
                        // duplicates and sorts them.
                        if (m.find() && Files.isDirectory(dir.resolve("res"))) packages.add(m.group(1));
                    }
                }
            }
        }
        // Written even when empty; two packages "a.b" and "c.d" give "a.b:c.d".
        Files.write(aars.resolve("packages.txt"), String.join(":", packages).getBytes("UTF-8"));
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target directory, such as "../x", are
                // skipped, and so is META-INF, so jar manifests never land in classes.
                if (!out.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry; a later jar's class with the same name
                    // replaces an earlier one.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // aapt (v1) rejects aapt2's <id name="x"/> in values files
    static void fixIds(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path dir : dirs) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.xml")) {
                    for (Path f : files) {
                        String s = new String(Files.readAllBytes(f), "UTF-8");
                        // Only the self-closing form is rewritten: <id name="x"/> becomes <item
                        // type="id" name="x"/>.
                        String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        // Files are rewritten only when something changed.
                        if (!t.equals(s)) Files.write(f, t.getBytes("UTF-8"));
                    }
                }
            }
        }
    }
}
