package it.mivatra.helper.media;

/**
 * Holds the thumbnailer endpoint, the image and the wanted size; a subclass builds the URL.
 */
public abstract class ThumbnailerURLFactory {
	private String mUrl;
	private String mUri;
	private int mWidth;
	private int mHeight;

	public abstract String createThumbURL();

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}
}
