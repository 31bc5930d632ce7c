package unnamed;

import st.STA;

/**
 * STAND-IN for the operator's billing service, which cannot be had here. It reaches no network:
 * every request is answered unpaid at once with a refusal text, and screen 120 shows it. active and
 * ok stay false; only a test may set them.
 */
public final class Purchase
{
    /**
     * True when the service gave an answer to act on.
     */
    public static boolean active;
    /**
     * True when that answer was paid.
     */
    public static boolean ok;
    private static StringBuffer request = new StringBuffer();
    private static String status = "";

    public static void begin()
    {
        request = new StringBuffer();
        status = "";
    }

    /**
     * Adds name=value to the request.
     */
    public static void param(String name, String value)
    {
        request.append(name).append('=').append(value).append('&');
    }

    /**
     * Answers unpaid and shows the answer page.
     */
    public static void sendRequest()
    {
        status = "\u65e0\u6cd5\u8fde\u63a5\u8ba1\u8d39\u670d\u52a1\uff0c\u6fc0\u6d3b\u5931\u8d25\u3002";
        STA.instance.canvas.showAdPage();
    }

    public static String status()
    {
        return status;
    }
}
