package big.joker.allvideo.model;

/**
 * One downloaded video: the title shown in the list and the file's path.
 */
public class VideoItem {
    /**
     * Both fields are null until their setters are called.
     */
    private String title;
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
