package com.zalrolix.sceneonefx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The UpdateVersionTest Class runs each menu choice of UpdateVersion in its own JVM, since each
 * one ends in System.exit(0).
 */
class UpdateVersionTest {
    /** The project folder that Change Version and Copy Jar File work on. */
    private static final Path PROJECT = Paths.get("/Users/devuser/IdeaProjects/SceneOneFX");

    /** The working folder of each run, where Switch POM File works. */
    @TempDir
    Path workDir;

    /**
     * Start UpdateVersion in the working folder and type each answer once its prompt shows.
     * @param answers The answers, in the order of the prompts.
     * @return The exit code.
     */
    private int run(String... answers) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), UpdateVersion.class.getName())
                .directory(workDir.toFile())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        InputStream out = process.getInputStream();
        OutputStream in = process.getOutputStream();
        int next = 0;
        int c;
        while ((c = out.read()) != -1) {
            if (c == ':' && next < answers.length) {
                in.write((answers[next++] + "\n").getBytes(StandardCharsets.UTF_8));
                in.flush();
                if (next == answers.length) {
                    in.close();
                }
            }
        }
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(answers.length, next);
        return process.exitValue();
    }

    /**
     * Change Version replaces the version tag and the readme forms in all four files, and fails
     * when one is missing.
     */
    @Test
    void changeVersion() throws Exception {
        Files.createDirectories(PROJECT);
        String pom = "<version>1.0.12</version>\n<dependency><version>2.0</version></dependency>\n";
        for (String name : new String[]{"pom.xml", "pom1.8.txt", "pom18.txt"}) {
            Files.writeString(PROJECT.resolve(name), pom);
        }
        Files.writeString(PROJECT.resolve("readme.md"),
                "<version>1.0.12</version>\nversion: 1.0.12\nversion=1.0.12\n<version>2.0</version>\n");

        assertEquals(0, run("1", "1.0.12", "1.0.13"));

        for (String name : new String[]{"pom.xml", "pom1.8.txt", "pom18.txt"}) {
            assertEquals(pom.replace("1.0.12", "1.0.13"), Files.readString(PROJECT.resolve(name)));
        }
        assertEquals("<version>1.0.13</version>\nversion: 1.0.13\nversion=1.0.13\n<version>2.0</version>\n",
                Files.readString(PROJECT.resolve("readme.md")));

        // A missing template fails the run and is not left behind as an empty file.
        Files.delete(PROJECT.resolve("pom18.txt"));
        assertEquals(1, run("1", "1.0.13", "1.0.14"));
        assertFalse(Files.exists(PROJECT.resolve("pom18.txt")));
    }

    /**
     * Copy Jar File copies the jar whose name has a two-digit last part; target/ holds no other jar.
     */
    @Test
    void copyJarFile() throws Exception {
        Path target = Files.createDirectories(PROJECT.resolve("target"));
        Path copy = Files.createDirectories(PROJECT.resolve("testOut")).resolve("SceneOneFX.jar");
        Files.deleteIfExists(copy);
        try (Stream<Path> old = Files.list(target)) {
            for (Path file : (Iterable<Path>) old::iterator) {
                if (file.toString().endsWith(".jar")) {
                    Files.delete(file);
                }
            }
        }
        Files.write(target.resolve("SceneOneFX-1.2.3.jar"), new byte[]{1, 2, 3});
        Files.write(target.resolve("SceneOneFX-1.2.34.jar"), new byte[]{3, 4});

        assertEquals(0, run("2"));

        assertArrayEquals(new byte[]{3, 4}, Files.readAllBytes(copy));
    }

    /**
     * Switch POM File writes the chosen template of the working folder over pom.xml.
     */
    @Test
    void swapPomFile() throws Exception {
        Path pom = workDir.resolve("pom.xml");
        Files.writeString(pom, "current\n");
        Files.writeString(workDir.resolve("pom18.txt"), "java 18\n");
        Files.writeString(workDir.resolve("pom1.8.txt"), "java 1.8\n");

        assertEquals(0, run("3", "1"));
        assertEquals("java 1.8\n", Files.readString(pom));

        assertEquals(0, run("3", "2"));
        assertEquals("java 18\n", Files.readString(pom));
    }

    /**
     * An unknown menu answer and an empty template both leave pom.xml as it was.
     */
    @Test
    void pomStaysOnUnknownAnswerOrEmptyTemplate() throws Exception {
        Path pom = workDir.resolve("pom.xml");
        Files.writeString(pom, "current\n");
        Files.writeString(workDir.resolve("pom18.txt"), "");

        assertEquals(0, run("9"));
        assertEquals("current\n", Files.readString(pom));

        assertEquals(0, run("3", "2"));
        assertEquals("current\n", Files.readString(pom));
    }
}
