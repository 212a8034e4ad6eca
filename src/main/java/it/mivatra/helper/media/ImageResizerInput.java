/*
 * Holds the settings for loading one resource into one ImageView, read by ImageResizer's batch
 * loaders. Its defaults match ImageResizer's: no cropping, 100 percent limits and gravity -1.
 */
package it.mivatra.helper.media;

import android.app.Activity;
import android.widget.ImageView;

public class ImageResizerInput {
	private int _resId;
	private ImageView _imageView;
	private boolean _crop= false;
	/**
	 * Share of each scaled side that must stay visible when cropping; see calculateInSampleSize in
	 * ImageResizer.
	 */
	private int _widthMaxCropPercentage= 100;
	private int _heightMaxCropPercentage= 100;
	/**
	 * -1 means no gravity, so the bitmap is set through the base class instead of as a background.
	 */
	private int _gravity= -1;
	
	public ImageResizerInput(int resId, ImageView imageView){
		setResId(resId);
		setImageView(imageView);
	}
	
	public ImageResizerInput(int resId, ImageView imageView, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage, int gravity){
		setResId(resId);
		setImageView(imageView);
		setCrop(crop);
		setWidthMaxCropPercentage(widthMaxCropPercentage);
		setHeightMaxCropPercentage(heightMaxCropPercentage);
		setGravity(gravity);
	}
	
	/**
	 * findViewById returns null when the id is not in the activity's layout, and ImageResizer's
	 * setImageBitmap then does nothing.
	 */
	public ImageResizerInput(Activity activity, int resId, int imageViewResId){
		setResId(resId);
		setImageView((ImageView)activity.findViewById(imageViewResId));
	}
	
	/**
	 * Same lookup as above, with the crop settings and gravity set explicitly.
	 */
	public ImageResizerInput(Activity activity, int resId, int imageViewResId, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage, int gravity){
		setResId(resId);
		setImageView((ImageView)activity.findViewById(imageViewResId));
		setCrop(crop);
		setWidthMaxCropPercentage(widthMaxCropPercentage);
		setHeightMaxCropPercentage(heightMaxCropPercentage);
		setGravity(gravity);
	}

	public int getResId() {
		return _resId;
	}

	public void setResId(int _resId) {
		this._resId = _resId;
	}

	public ImageView getImageView() {
		return _imageView;
	}

	public void setImageView(ImageView _view) {
		this._imageView = _view;
	}

	public boolean getCrop() {
		return _crop;
	}

	public void setCrop(boolean crop) {
		this._crop = crop;
	}

	public int getWidthMaxCropPercentage() {
		return _widthMaxCropPercentage;
	}
	public int getHeightMaxCropPercentage() {
		return _heightMaxCropPercentage;
	}
	public void setWidthMaxCropPercentage(int widthMaxCropPercentage) {
		this._widthMaxCropPercentage = widthMaxCropPercentage;
	}
	public void setHeightMaxCropPercentage(int heightMaxCropPercentage) {
		this._heightMaxCropPercentage = heightMaxCropPercentage;
	}
	
	public int getGravity() {
		return _gravity;
	}

	public void setGravity(int gravity) {
		this._gravity = gravity;
	}
}
