// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.DownloadListener), written for this app.
package z1;

public interface d_2 {

    void onDownloadComplete();

    void onError(x1.a error);
}
