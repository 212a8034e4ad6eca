package it.mivatra.helper;

public class NLHtmlHelper {
	/**
	 * A whole UTF-8 page around body. With keepLineBreaks, plain-text line breaks become <br/>.
	 */
	public static String getCreatedHTMLPage(String title, String body, boolean keepLineBreaks) {
		if (body == null)
			body = "";
		if (keepLineBreaks)
			body = body.replaceAll("\r\n|\r|\n", "<br/>");
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><title>" + (title == null ? "" : title) + "</title></head><body>" + body + "</body></html>";
	}

	public static String getStringWithoutTags(String html) {
		return html == null ? null : html.replaceAll("<[^>]*>", "");
	}
}
