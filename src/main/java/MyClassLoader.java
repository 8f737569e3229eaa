import java.net.URL;
import java.net.URLClassLoader;

public class MyClassLoader extends URLClassLoader {

    public MyClassLoader(URL[] urls) {
        super(urls);
    }

    // Made public so that Starter can add the bin entries after construction.
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }
}
