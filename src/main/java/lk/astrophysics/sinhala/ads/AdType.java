package lk.astrophysics.sinhala.ads;

/** The kind of ad a screen shows. */
public enum AdType {
    NONE
}
