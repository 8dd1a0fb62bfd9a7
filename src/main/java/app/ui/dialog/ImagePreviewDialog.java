/*
 * Shows one image loaded with Glide from imageUrl, which must be set before the dialog is first
 * shown. The same drawable serves as placeholder and error image, and a null URL leaves the
 * layout's image as it is.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briletia.msebroker.activities.R;

public class ImagePreviewDialog extends Dialog {
	
	public Context cx;
	public ImageView imageView;
	public String imageUrl;
	
	public ImagePreviewDialog(Context cx_) {
		super(cx_, R.style.CustomDialog);
		cx = cx_;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgpreview_dialog);

		imageView = (ImageView) findViewById(R.id.img);

		if(imageUrl!=null){
			Glide.with(cx).load(imageUrl).placeholder(R.drawable.imagenotfound).error(R.drawable.imagenotfound).into(imageView);
		}
	}
}
