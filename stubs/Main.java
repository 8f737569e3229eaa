// Stand-in for the core: the class Main in bin/core.jar, a separate program outside this project.
// It only shows that Starter reached it, by printing the bin path it was given.
public class Main {

    public Main(String binPath) {
        System.out.println("	Main (stand-in core) started with bin path: " + binPath);
    }
}
