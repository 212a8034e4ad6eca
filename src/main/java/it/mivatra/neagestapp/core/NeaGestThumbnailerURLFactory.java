/*
 * Builds thumbnail request URLs on top of ThumbnailerURLFactory. The constructors set the base URL
 * from NeaGestConfigManager.getApiThumbnailer. createThumbURL then appends the image path, width,
 * height and, when a type was given, its name.
 */
package it.mivatra.neagestapp.core;

import android.content.Context;

import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.media.ThumbnailerURLFactory;

public class NeaGestThumbnailerURLFactory extends ThumbnailerURLFactory {

	public enum ThumbnailType{
		SMART;
		
		@Override
		public String toString() {
			return this.name();
		}
	};
	
	/**
	 * Stays null when the one-argument constructor is used or the context is null, and then the t
	 * parameter is left out.
	 */
	private ThumbnailType mType;
	
	public NeaGestThumbnailerURLFactory(Context context){
		if(context!=null){
			setUrl(NeaGestConfigManager.getApiThumbnailer(context));
		}
	}
	public NeaGestThumbnailerURLFactory(Context context, ThumbnailType type){
		if(context!=null){
			setUrl(NeaGestConfigManager.getApiThumbnailer(context));
			mType = type;
		}
	}
	
	@Override
	public String createThumbURL() {
		String image = getUri();
		if(image==null || NLStringHelper.isNullOrEmpty(image)) return "";
		// clear image path
		image = image.replace(" ", "_").replace("\n", "").replace("\r", "");
		
		String uri;
		if(mType!=null){
			// Parameters are joined with "&". For example, base "h/t?x=1", image "a b.jpg" and
			// size 100x80 give "h/t?x=1&f=a_b.jpg&w=100&h=80&t=SMART".
			uri = String.format("%s&f=%s&w=%d&h=%d&t=%s", getUrl(), image, getWidth(), getHeight(), mType.toString()); 
		}else{
			uri = String.format("%s&f=%s&w=%d&h=%d", getUrl(), image, getWidth(), getHeight());
		}
		
		return uri;
	}
	
}
