package it.velreria.vimar.meteonews.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import it.velreria.vimar.meteonews.R;

import java.util.HashMap;

/**
 * Process-wide cache of decoded bitmaps keyed by drawable name. Entries stay until clear() is
 * called.
 */
public class ImagesCache {

	static final String IMG_PREFIX="i_";
	static final String IMG_PREFIX_NIGHT="n_";
	public static final String ERROR_IMG="error_img";

	private static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();


	/**Ritorna la Bitmap dell'immagine associata all'id richiesto; se l'immagine è già stata estratta in
	 * precedenza, la restituisce senza passare tramite reflection, altrimenti esegue l'accesso al risorsa
	 * 
	 * @param id				l'id del drawable da estrarre
	 * @param dayNight			determina il raggruppamento "n" o "i" (night, day)
	 * @param context			il contesto da cui ottenere le risorse dell'applicativo
	 * @return					la Bitmap dell'immagine richiesta
	 */
	public static Bitmap getImage(String id, String dayNight, Context context) {
		String detail;
		// Only "day" selects the "i_" prefix; null or any other value uses "n_". For example, id
		// "12" with "day" looks up i_12, and with "night" looks up n_12.
		if (dayNight != null && dayNight.equals("day"))
		detail=IMG_PREFIX+id;
		else
		detail=IMG_PREFIX_NIGHT+id;
		Bitmap b = imagesCache.get(detail);
		if (b == null) {
			// Used when no drawable field has the requested name. The fallback bitmap is then
			// cached under the requested name, so later calls do not retry the reflection lookup.
			int idres = R.drawable.i_99;
			try {
				idres = R.drawable.class.getDeclaredField(detail).getInt(null);
			} catch (Exception e) {
				Log.e(ImagesCache.class.getSimpleName(), "Errore reflection immagine: " + e.getMessage());
			}
			b = BitmapFactory.decodeResource(context.getResources(), idres);
			imagesCache.put(detail, b);
		} 
		return b;
	}

	public static void clear() {
		imagesCache.clear();
	}

}
