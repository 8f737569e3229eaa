/*
 * Starts the application by showing a loading message on the splash screen, working out a `bin`
 * directory next to this class's location, and collecting URLs for that directory, `core.jar`,
 * `resources/programicons.jar`, every entry of `bin/lib` and any extensions listed in
 * `otherextensions.nab`. All of these are added to a `MyClassLoader` built from the system class
 * loader's resource roots. That loader then loads the class `Main` and calls its single-`String`
 * constructor with the `bin` path. Every step runs in order inside `main`, and each checked or
 * reflective failure is only printed.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class Starter {

    public static void main(String[] args) {

        String version = System.getProperty("java.version");
        System.out.println("JAVA EXECUTION VERSION: " + version + "  ");

        // With no splash image configured this is null, so the message is skipped and startup
        // carries on.
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash == null) {
            System.out.println("SplashScreen.getSplashScreen() returned null");
        } else {
            Graphics2D g = splash.createGraphics();
            if (g == null) {
                System.out.println("g is null");
            } else {
                // `setPaintMode` overwrites the destination with the current colour, so the black
                // text is drawn at x=90, y=150 and `update` then shows it on the splash window.
                g.setComposite(AlphaComposite.Clear);
                g.setPaintMode();
                g.setColor(Color.BLACK);
                g.drawString("Loading Modules - Authentication...", 90, 150);

                splash.update();
            }
        }

        // The URL of the directory holding this class is turned into a file path, with `%20` put
        // back to spaces; for example, `/opt/app/` gives `installDir` `/opt/app/bin/`.
        String actualPath = Starter.class.getResource("").getFile().replaceAll("%20", " ");
        String installDir = actualPath + "bin" + File.separator;

        System.out.println("");
        System.out.println("");
        System.out.println("	_____________________________________________________________");
        System.out.println("");
        System.out.println("	                     WELCOME IN NABIRIO");
        System.out.println("	_____________________________________________________________");
        System.out.println("");
        System.out.println("");
        System.out.println("	                  |    NABIRIO Starter    |");
        System.out.println("");
        System.out.println("	Actual Path: " + actualPath);
        System.out.println("	Installation Dir: " + installDir);
        System.out.println();
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            // Lists every classpath root that resolves the empty name; these are copied into an
            // array because the `MyClassLoader` constructor takes `URL[]`.
            ArrayList<URL> urlList = Collections.list(loader.getResources(""));
            URL[] urlArray = new URL[urlList.size()];
            int index = 0;
            for (URL url : urlList) {
                urlArray[index] = url;
                index++;
            }

            MyClassLoader myloader = new MyClassLoader(urlArray);

            File dirfile = new File(installDir);
            File libdir = new File(installDir + "lib" + File.separator);
            File corefile = new File(installDir + "core.jar");
            File imageiconsfile = new File(installDir + "resources" + File.separator + "programicons.jar");

            URL dirurl = dirfile.toURI().toURL();
            URL coreurl = corefile.toURI().toURL();
            URL imageiconsfileurl = imageiconsfile.toURI().toURL();

            // URLs are added in a fixed order: first the `bin` directory, then `core.jar`, the
            // icons jar, each `lib` entry and finally the extensions.
            myloader.addURL(dirurl);
            myloader.addURL(coreurl);
            myloader.addURL(imageiconsfileurl);

            // Every entry in `bin/lib` is added, whatever its file type.
            for (File f : libdir.listFiles()) {
                URL jarURL = f.toURI().toURL();
                myloader.addURL(jarURL);
            }
            //FILE OTHEREXTENSIONFILE IS ACTUALLY NTO IN THE BIN FOLDER

            File otherLibsFile = new File(actualPath + "otherextensions.nab");
            // Stays empty when the list file is missing or unreadable, so no extra URLs are added.
            ArrayList<String> extensionsList = new ArrayList<>();

            if (otherLibsFile.exists() && otherLibsFile.canRead()) {

                System.out.println("");
                System.out.println("");
                System.out.println("	LOADING EXTERNAL LIBRARIES");
                try {
                    // Each line is kept as it is, blank lines included.
                    BufferedReader fr = new BufferedReader(new FileReader(otherLibsFile));
                    while (true) {
                        String str = fr.readLine();
                        if (str == null) {
                            break;
                        }
                        extensionsList.add(str);
                    }
                    fr.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            for (String str : extensionsList) {
                File extensionfile;
                // The prefix is 13 characters long, so `COMPLETEPATH:/x/y.jar` gives `/x/y.jar`.
                // Any other line, such as `foo.jar`, is resolved to `installDir/lib/foo.jar`.
                if (str.startsWith("COMPLETEPATH:")) {
                    String completepath = str.substring(13);
                    System.out.println("LOAD COMPLETE PATH:" + completepath);
                    extensionfile = new File(completepath);
                } else {
                    extensionfile = new File(installDir + "lib" + File.separator + str);
                }
                // A bad entry is printed and skipped, and the remaining entries are still added.
                try {
                    URL extensionurl = extensionfile.toURI().toURL();
                    myloader.addURL(extensionurl);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
            }

            System.out.println("");
            System.out.println("");
            System.out.println("	LOADED LIBRARIES:");
            // Prints the URLs the loader reports after all the additions.
            for (URL url : myloader.getURLs()) {
                System.out.println("	" + url);
            }

            System.out.println("");
            System.out.println("	invoking Main and starting program by path: " + dirfile.toString());

            //LOAD THE MAIN CLASS MANUAL
            Class<?> cls = myloader.loadClass("Main");
            // The program is started here: `Main` is looked up through `myloader` and built with
            // the `bin` directory path as its argument.
            cls.getConstructor(String.class).newInstance(dirfile.toString());

            System.out.println("");
            System.out.println("");

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e3) {
            e3.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
