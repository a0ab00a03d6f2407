package com.valnovan.util;

/**
 * A simple class that provides an image height and width,
 * as well as static utility methods to find size and aspect
 * of a view.
 */
public class GraphicSize {

	private float width;
	private float height;

	public GraphicSize(float w, float h) {
		width = w;
		height = h;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Zero h yields Infinity or NaN, not an exception.
	 */
	public static float getAspect(float w, float h) {
		return w / h;
	}

	/**
	 * Returns the largest size of the given aspect that fits inside w x h. Example: 200x100 with
	 * aspect 1.0 gives 100x100; 100x200 gives 100x100.
	 */
	public static GraphicSize getScaledSize(float w, float h, float aspect) {
		GraphicSize outdim;

		float ar = getAspect(w, h);

		if (ar >= aspect) {
			// out of bounds wider than tall. need to constrain height
			outdim = new GraphicSize(h * aspect, h);
		} else {
			// constrain width
			outdim = new GraphicSize(w, w / aspect);
		}
		return outdim;
	}

	/**
	 * Returns the smallest size of the given aspect that covers w x h, overflowing one side.
	 * Example: 200x100 with aspect 1.0 gives 200x200.
	 */
	public static GraphicSize getScaledSizeFill(float w, float h, float aspect) {
		GraphicSize outdim;

		float ar = getAspect(w, h);

		if (ar < aspect) {
			// taller than the target aspect. match the height
			outdim = new GraphicSize(h * aspect, h);
		} else {
			// match the width
			outdim = new GraphicSize(w, w / aspect);
		}
		return outdim;
	}

}
