package telratra.crete.microphoneblockmicsecureguard;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
