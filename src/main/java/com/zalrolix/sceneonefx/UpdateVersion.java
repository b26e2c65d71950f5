package com.zalrolix.sceneonefx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The UpdateVersion Class updates and takes care of deploying new versions.
 * 
 */
public class UpdateVersion {
    /**
     * The main method handling the basic functions of the class.
     * @param args Input arguments.
     */
    public static void main(String[] args){
        try {

            // Ask what to do.
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print("1) Change Version\n2) Copy Jar File\n3) Switch POM File\n: ");
            // Only the first character counts, so "12" picks option 1. An empty line throws
            // StringIndexOutOfBoundsException, and end of input gives null and a
            // NullPointerException.
            String option = reader.readLine();

            // Parse the command.
            switch (option.substring(0, 1)) {
                // Each called method ends in System.exit(0), so the missing breaks never let one
                // case run into the next. Any other first character skips the switch and exits at
                // once.
                case "1":
                    changeVersion();
                case "2":
                    copyJarFile();
                case "3":
                    swapPomFile();
            }
            System.exit(0);
        } catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Write a text file.  If it does not exist, it is created.
     *
     * @param textFile The text file object.
     * @param text The text to write.
     */
    private static void writeTextFile(File textFile, String text){
        try {
            FileWriter fw = new FileWriter(textFile);
            fw.write(text);
            fw.close();
        } catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * This method loads a text file into a string.
     * @param file The text file to load.
     * @return String text.
     */
    private static String loadTextFile(File file){
        // Every line gets "\n", so CRLF endings become LF and a last line gains a newline. A read
        // failure throws.
        StringBuilder sb = new StringBuilder();
        try (Stream<String>stream = Files.lines(file.toPath(), StandardCharsets.UTF_8)) {
            stream.forEach((s) -> {
                sb.append(s).append("\n");
            });
        } catch (IOException e){
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * This method asks which Java version's pom file to swap in.
     */
    private static void swapPomFile(){
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print("1) Java 1.8\n2) Java 18\n:");
            String option = reader.readLine();
            switch (option.substring(0, 1)) {
                case "1":
                    swap("1.8");
                case "2":
                    swap("18");
            }
            System.exit(0);
        } catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Change the version of the application.
     */
    private static void changeVersion(){
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        try {
            System.out.print("\n\nCurrent Version: ");
            String currentVersion = reader.readLine();
            System.out.print("New Version: ");
            String newVersion = reader.readLine();


            File readme = new File("/Users/devuser/IdeaProjects/SceneOneFX/readme.md");
            File POM = new File("/Users/devuser/IdeaProjects/SceneOneFX/pom.xml");
            File pomOneEight = new File("/Users/devuser/IdeaProjects/SceneOneFX/pom1.8.txt");
            File pomEighteen = new File("/Users/devuser/IdeaProjects/SceneOneFX/pom18.txt");

            var pomFileList = Arrays.asList(POM, pomOneEight, pomEighteen);

            // String.replace changes every occurrence, so a dependency whose version equals
            // currentVersion changes too. Changing 1.0.12 to 1.0.13 turns
            // "<version>1.0.12</version>" into "<version>1.0.13</version>".
            String pomSearch = "<version>" + currentVersion + "</version>";
            String pomReplace = "<version>" + newVersion + "</version>";

            for (var file : pomFileList){
                String pomFileString = loadTextFile(file);
                String newPOM = pomFileString.replace(pomSearch, pomReplace);
                writeTextFile(file, newPOM);
            }

            String readmeString = loadTextFile(readme);
            String readmeSearch1 = "version: " + currentVersion;
            String readmeReplace1 = "version: " + newVersion;
            String readmeSearch2 = "version=" + currentVersion;
            String readmeReplace2 = "version=" + newVersion;
            // The readme gets the pom tag form plus the "version: " and "version=" forms.
            String finalReadme = readmeString.replace(pomSearch, pomReplace)
                    .replace(readmeSearch1, readmeReplace1).replace(readmeSearch2, readmeReplace2);

            writeTextFile(readme, finalReadme);

            System.out.println("Done!");
            System.exit(0);
        } catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Copy the jar file from the target directory to the testOut directory.
     */
    private static void copyJarFile(){
        System.out.println("Copy Jar File");
        Path target = Paths.get("/Users/devuser/IdeaProjects/SceneOneFX/target");
        Path destination = Paths.get("/Users/devuser/IdeaProjects/SceneOneFX/testOut/SceneOneFX.jar");

        var targetFiles = target.toFile().listFiles();
        File jarFile = null;
        // Asserts run only with -ea. Without it, a missing target directory fails at
        // targetFiles.length.
        assert targetFiles != null;
        System.out.println(targetFiles.length);
        for (var file : targetFiles){
            System.out.println(file.getName());
            // Needs one digit, one digit and two digits, so "SceneOneFX-1.2.34.jar" matches and
            // "SceneOneFX-1.2.3.jar" does not. The first match in listFiles order wins.
            if (file.getName().matches("SceneOneFX-\\d\\.\\d\\.\\d\\d\\.jar")){
                System.out.println("Match");
                jarFile = file;
                break;
            }
        }
        try {
            assert jarFile != null;
            // destination already names the jar itself. REPLACE_EXISTING overwrites an earlier
            // copy.
            Files.copy(jarFile.toPath(), destination, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Done!");
            System.exit(0);
        } catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Perform the file swap of the pom file.
     * @param version The Java version to use.
     */
    private static void swap(String version){
        Path pomOneEight = Paths.get(System.getProperty("user.dir"), "pom1.8.txt");
        Path pomEighteen = Paths.get(System.getProperty("user.dir"), "pom18.txt");
        Path pomFile = Paths.get(System.getProperty("user.dir"), "pom.xml");
        try {
            // Any version other than "18" selects the 1.8 template.
            Path path = (version.equals("18")) ? pomEighteen : pomOneEight;
            List<String> newPOMList = Files.readAllLines(path);
            StringBuilder sb = new StringBuilder();
            for (String line : newPOMList){
                sb.append(line).append("\n");
            }
            String newPomFileText = sb.toString();

            // An empty template leaves pom.xml as it is, but the method still prints "Done!" and
            // exits.
            if (!newPomFileText.isEmpty()) {

                    // Kick off a thread to delete the current pom file.
                    new Thread(()->{
                        try {
                            // An exception here is thrown in the worker thread only, so swap still
                            // goes on to write pom.xml.
                            Files.delete(pomFile);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }

                    }).start();

                    // Pause so the delete can finish.
                    TimeUnit.MILLISECONDS.sleep(2000);

                    // Write out the new pom file.
                    FileWriter fw = new FileWriter(pomFile.toFile());
                    // FileWriter creates pom.xml if the delete has run and truncates it if not, so
                    // the text written is the same either way.
                    fw.write(newPomFileText);
                    fw.close();
                }
            System.out.println("Done!");
            System.exit(0);
        } catch (IOException | InterruptedException e){
            throw new RuntimeException(e);
        }
    }
}
