import javax.microedition.lcdui.Image;

/**
 * Scales and turns images pixel by pixel, keeping their alpha.
 */
public class Resizer {

	static Image zoomImage(Image src, float zoom) {
		int w = src.getWidth();
		int h = src.getHeight();
		int nw = Math.max(1, (int) (w * zoom));
		int nh = Math.max(1, (int) (h * zoom));
		int[] in = new int[w * h];
		src.getRGB(in, 0, w, 0, 0, w, h);
		int[] out = new int[nw * nh];
		for (int y = 0; y < nh; y++) {
			int row = (y * h / nh) * w;
			for (int x = 0; x < nw; x++) {
				out[y * nw + x] = in[row + x * w / nw];
			}
		}
		return Image.createRGBImage(out, nw, nh, true);
	}

	/**
	 * Turns the image by the angle of sin and cos about (cx, cy); what comes from outside it is
	 * left transparent.
	 */
	static Image rotateImage(Image src, float sin, float cos, int cx, int cy) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] in = new int[w * h];
		src.getRGB(in, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float sx = cos * (x - cx) + sin * (y - cy) + cx;
				float sy = -sin * (x - cx) + cos * (y - cy) + cy;
				if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
					out[y * w + x] = in[(int) sy * w + (int) sx];
				}
			}
		}
		return Image.createRGBImage(out, w, h, true);
	}
}
