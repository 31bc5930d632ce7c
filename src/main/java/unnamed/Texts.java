package unnamed;

/**
 * The game's fixed texts and the shared cursor blink sequence.
 */
public final class Texts
{
    /**
     * One is shown at random on the loading screen.
     */
    public static final String[] loadingTips = {
        "\u63095\u952e\u653e\u51fa\u94a9\u5b50\uff0c\u6293\u5230\u7684\u7269\u54c1\u8d8a\u91cd\u62c9\u56de\u8d8a\u6162\u3002",
        "\u9274\u5b9a\u4e66\u80fd\u4f7f\u4e0b\u4e00\u5173\u5bf9\u5e94\u7269\u54c1\u7684\u4ef7\u503c\u7ffb\u500d\u3002",
        "\u5c0f\u5fc3\u70b8\u5f39\uff0c\u5b83\u4f1a\u70b8\u6389\u5468\u56f4\u7684\u7269\u54c1\uff01",
        "\u901a\u5173\u573a\u666f\u540e\u53ef\u4ee5\u89e3\u9501\u65b0\u7684\u94a9\u5b50\u3002"
    };
    /**
     * The story movie's six lines, in order.
     */
    public static final String[] movieTexts = {
        "\u4f20\u8bf4\u4e16\u754c\u5404\u5730\u57cb\u85cf\u7740\u65e0\u6570\u5b9d\u85cf\u3002",
        "\u4e00\u4f4d\u8001\u77ff\u5de5\u5f97\u5230\u4e86\u4e00\u5f20\u795e\u79d8\u7684\u85cf\u5b9d\u56fe\u3002",
        "\u56fe\u4e0a\u6807\u51fa\u4e86\u4e94\u5904\u5b9d\u85cf\u7684\u4f4d\u7f6e\u3002",
        "\u4ed6\u5e26\u4e0a\u94a9\u5b50\uff0c\u8e0f\u4e0a\u4e86\u5bfb\u5b9d\u4e4b\u65c5\u3002",
        "\u6bcf\u4e00\u5904\u90fd\u6709\u6570\u4e0d\u6e05\u7684\u91d1\u77ff\u548c\u94bb\u77f3\u3002",
        "\u5bfb\u5b9d\u4e4b\u65c5\u5c31\u6b64\u5f00\u59cb\uff01"
    };
    /**
     * The names of the five scenes.
     */
    public static final String[] chapterTitles = {
        "\u6c89\u7761\u7684\u9057\u8ff9",
        "\u57c3\u53ca\u91d1\u5b57\u5854",
        "\u79e6\u59cb\u7687\u9675\u5893",
        "\u6d77\u5e95\u6c89\u8239",
        "\u706b\u5c71\u795e\u6bbf"
    };
    /**
     * Interface frame offsets of the cursor blink and the frames each one lasts.
     */
    public static final int[] cursorFrames = { 0, 1 };
    public static final int[] cursorTimes = { 6, 2 };
}
