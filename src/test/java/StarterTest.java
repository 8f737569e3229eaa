/*
 * Runs the built Starter in a separate JVM, the way a user would, against a fresh copy of
 * target/classes for each test, and checks its printed output. Each test first changes the copied
 * install dir (adding or deleting files or passing JVM options), then calls start and matches the
 * output against paths built from bin with url.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Starts the built program as a user does, on a temporary copy of the install dir in target/classes.
public class StarterTest {

    /**
     * Gives each test its own empty directory and deletes it afterwards, so changes one test makes
     * to the install copy never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path install;
    private String bin;

    @Before
    public void copyInstallDir() throws IOException {
        Path built = Paths.get("target", "classes");
        install = folder.getRoot().toPath();
        // Files.walk lists each directory before its contents, so the directory is copied as an
        // empty folder first and its files can then be copied into it. The first path is built
        // itself: it relativizes to an empty path and resolves to install, which already exists,
        // so REPLACE_EXISTING is needed.
        try (Stream<Path> paths = Files.walk(built)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, install.resolve(built.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Kept as a plain string because the expected output lines are built from it by
        // concatenation.
        bin = install + File.separator + "bin";
    }

    private String start(String... javaOptions) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(Arrays.asList(javaOptions));
        command.addAll(Arrays.asList("-cp", install.toString(), "Starter"));
        // Uses the JVM running the tests, puts options before -cp, and merges stderr into the
        // output so exception traces can be matched.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading everything before waitFor keeps the child from blocking on a full output pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    private String url(String path) throws Exception {
        // toURI ends the URL with a slash when the path is an existing directory, so url(bin)
        // gives a trailing slash and url of a file does not.
        return new File(path).toURI().toURL().toString();
    }

    @Test
    public void startsTheCoreWithTheBinPathAndListsTheLibFolder() throws Exception {
        // Needs bin/lib to exist in target/classes, otherwise createFile fails.
        Files.createFile(install.resolve("bin/lib/extra.jar"));

        String output = start();

        assertTrue(output, output.contains("JAVA EXECUTION VERSION: " + System.getProperty("java.version")));
        assertTrue(output, output.contains("SplashScreen.getSplashScreen() returned null"));
        assertTrue(output, output.contains("Installation Dir: " + bin + File.separator));
        assertTrue(output, output.contains("\t" + url(bin) + "\n"));
        assertTrue(output, output.contains("\t" + url(bin + "/core.jar") + "\n"));
        assertTrue(output, output.contains("\t" + url(bin + "/lib/extra.jar") + "\n"));
        assertFalse(output, output.contains("LOADING EXTERNAL LIBRARIES"));
        assertTrue(output, output.contains("started with bin path: " + bin + "\n"));
    }

    @Test
    public void withoutTheCorePrintsThatMainIsNotFound() throws Exception {
        // Without core.jar the class Main cannot be loaded, so the "started" line must be absent.
        Files.delete(install.resolve("bin/core.jar"));

        String output = start();

        assertTrue(output, output.contains("java.lang.ClassNotFoundException: Main"));
        assertFalse(output, output.contains("started with bin path"));
    }

    @Test
    public void addsTheLinesOfOtherExtensions() throws Exception {
        String complete = install.resolve("elsewhere/x.jar").toString();
        // One absolute line marked COMPLETEPATH and one bare name; the bare name is expected to
        // resolve under bin/lib.
        Files.write(install.resolve("otherextensions.nab"), Arrays.asList("COMPLETEPATH:" + complete, "rel.jar"));

        String output = start();

        assertTrue(output, output.contains("LOADING EXTERNAL LIBRARIES"));
        assertTrue(output, output.contains("LOAD COMPLETE PATH:" + complete + "\n"));
        assertTrue(output, output.contains("\t" + url(complete) + "\n"));
        assertTrue(output, output.contains("\t" + url(bin + "/lib/rel.jar") + "\n"));
        assertTrue(output, output.contains("started with bin path: " + bin + "\n"));
    }

    @Test
    public void drawsOnTheSplashAndStillStartsTheCore() throws Exception {
        // Needs splash.png in the copied install dir so that the JVM can show a splash screen.
        String output = start("-splash:" + install.resolve("splash.png"));

        assertFalse(output, output.contains("returned null"));
        assertFalse(output, output.contains("g is null"));
        assertTrue(output, output.contains("started with bin path: " + bin + "\n"));
    }
}
