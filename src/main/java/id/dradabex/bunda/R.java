package id.dradabex.bunda;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 2130771968;
        public static final int ic_launcher_round = 2130771969;
    }
}
