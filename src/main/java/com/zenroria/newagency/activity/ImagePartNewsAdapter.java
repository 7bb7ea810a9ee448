/*
 * Feeds a list view with image-channel rows. Each row is a map from the shared list. Its title
 * goes into a text view, and its picture path, when present, goes to the image loader, which
 * fetches the picture from a fixed server base URL. Rows reuse a recycled view when the list
 * passes one in.
 */
package com.zenroria.newagency.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ftwj.lazy.image.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 图片频道列表adapter
 */
public class ImagePartNewsAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Rows are read by the keys TITLE and ENTITY_PIC_PATH. The list is kept by reference, so
	 * changes the caller makes to it show on the next layout pass.
	 */
	private List<Map<String, Object>> datas;

	private ImageLoader imageLoader;

	public ImagePartNewsAdapter(Activity activity, List<Map<String, Object>> datas, ImageLoader imageLoader) {
		this.activity = activity;
		this.datas = datas;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place and not its content.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so layout parameters on the XML root are not applied;
			// later calls reuse this view.
			convertView = activity.getLayoutInflater().inflate(R.layout.list_image_item, null);
		}
		Map<String, Object> map = datas.get(position);
		TextView item_text_view = (TextView) convertView.findViewById(R.id.item_text_view);
		// A missing title shows as the text "null", because String.valueOf turns null into that
		// string.
		item_text_view.setText(String.valueOf(map.get("TITLE")));
		ImageView item_image_view = (ImageView) convertView.findViewById(R.id.item_image_view);
		String imagePath = String.valueOf(map.get("ENTITY_PIC_PATH"));
		// A missing key comes through String.valueOf as "null", so both the empty and "null" cases
		// skip loading.
		if (!"".equals(imagePath) && !"null".equals(imagePath)) {
			imageLoader.DisplayImage("http://203.0.113.10/gsrd//" + imagePath, activity, item_image_view);
		}
		return convertView;
	}
}
