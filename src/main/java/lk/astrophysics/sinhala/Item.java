package lk.astrophysics.sinhala;

/** One entry of an RSS feed. */
public final class Item {
    public String title = "";
    public String link = "";
    public String mediaLink = "";
    public String thumb = "";
    public String summary = "";
    public String pubDate = "";
    public String author = "";
}
