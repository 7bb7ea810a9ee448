/*
 * Feeds an image carousel from a shared list of rows, each holding a "TITLE" text and a "pic" file
 * path. The constructor decodes every path up front into a position-keyed bitmap cache. getView
 * wraps the huge requested position back into the list with modulo, which makes the carousel
 * endless. It reuses cached bitmaps, decodes on a miss, and reports the wrapped position to the
 * owning MainActivity. The context must be a MainActivity, and the list must be non-empty before
 * items or views are requested, since modulo by a size of zero throws.
 */
package com.zenroria.newagency.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroria.newagency.tools.SystemTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页广告图片轮播adapter
 *
 */
public class ImageAdapter extends BaseAdapter {
	
	/**
	 * Static, so constructing any adapter replaces the list seen by every instance.
	 */
	public static List<Map<String, Object>> datas;

	private Context context;
	private LayoutInflater Inflater;
	Bitmap bm = null;
	
	/**
	 * Keyed by the wrapped index 0..size-1. A value can be null when decoding failed.
	 */
	private Map<Integer, Bitmap> bitmap = new HashMap<Integer,Bitmap>();
	
	public ImageAdapter(List<Map<String, Object>> datas2, Context context) {
		datas=datas2;
		this.context = context;
		initCache();
		Inflater = LayoutInflater.from(context);
	}
	
	private void initCache(){
		
		try {
			if(datas!=null&&!datas.isEmpty()){
				String localPath=null;
				for (int i = 0; i < datas.size(); i++) {
					// String.valueOf never returns null. A missing "pic" reaches decodeFile as the
					// text "null", which decodes to a null bitmap that is cached.
					localPath=String.valueOf(datas.get(i).get("pic"));
					if(localPath!=null&&!"".equals(localPath)){
						try {//考虑外部内存清理，加载图片。防止内存没清理导致报错
							bm= BitmapFactory.decodeFile(localPath);
							bitmap.put(i,bm);
						} catch (OutOfMemoryError e1) {
							SystemTools.Toast(context, "推广信息加载失败.");
							Log.e("ImageAdapter", "首面推广信息内存溢出");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("Main --> ImageAdapter", "图片缓存失败.");
		}
		
	}


	@Override
	public int getCount() {
		// Reports an effectively endless count so the carousel keeps scrolling; real indexes come
		// from the modulo below.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 rows, position 7 maps to 7 % 3 = 1, the second row.
		return datas.get( position % datas.size() );
	}

	@Override
	public long getItemId(int position) {
		return position % datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			convertView = Inflater.inflate(R.layout.main_local_news_img_item, null);
			// Gallery layout params are required for views placed in a Gallery parent.
			Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.gallery_image);
			holder.titleView = (TextView)convertView.findViewById(R.id.newss_title_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The wrapped index is used for the row lookup, the cache key and the page indicator.
		position = position % datas.size();
		Map<String, Object> map = datas.get(position);
		
		holder.titleView.setText(String.valueOf(map.get("TITLE")));
		
		// A cached null counts as a miss, so decoding is retried on the next view of that
		// position.
		if(!bitmap.isEmpty()&&bitmap.get(position)!=null) {
			holder.imageView.setImageBitmap(bitmap.get(position));
		}else{
			String localPath=String.valueOf(map.get("pic"));
			if(localPath!=null&&!"".equals(localPath)){
				// Frees the recycled view's previous bitmap only when no cache entry still holds
				// it, since cached bitmaps may be shown again.
				if(holder.bm!=null&&!bitmap.containsValue(holder.bm))holder.bm.recycle();
				try {//考虑外部内存清理，加载图片。防止内存没清理导致报错
					holder.bm= BitmapFactory.decodeFile(localPath);
				} catch (OutOfMemoryError e) {
					SystemTools.Toast(context, "推广信息加载失败.");
					Log.e("ImageAdapter", "首面广告图片内存溢出");
					
				}
			}
			// Caches whatever the holder now holds under the wrapped index, so later views of this
			// position skip decoding.
			bitmap.put(position,holder.bm);
			holder.imageView.setImageBitmap(holder.bm);
		}
		
		// FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		((MainActivity) context).changePointView(position);
		
		return convertView;
	}
	
	/**
	 * Keeps the child views of an inflated item, so findViewById runs once per view. bm is the
	 * last bitmap this view decoded itself.
	 */
	public static class ViewHolder{
		private ImageView imageView;
		private TextView titleView;
		private Bitmap bm=null;
	}
}
