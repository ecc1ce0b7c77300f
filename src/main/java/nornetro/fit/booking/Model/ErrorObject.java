package nornetro.fit.booking.Model;

/**
 * What DownloadTask hands back when a call got no readable answer (no connection, bad status,
 * unreadable JSON). Refusals by the server come as ResponseData.err instead.
 */
public class ErrorObject {
    public String message;

    public ErrorObject(String message) {
        this.message = message;
    }
}
