package tv.garvoza.base.net;

// Serves as the lock for HttpClient's singleton creation.
public class RequestMarker {
    /**
     * Instances are never needed; HttpClient locks on the class object.
     */
    public RequestMarker() {
        super();
    }
}
