/*
 * Loads list-row images by name through three tiers: an in-memory map of soft references, then a
 * file in the picture directory, then a network download on an AsyncTask. imageDownload acts only
 * when the ImageView's tag equals the requested name, so a recycled row whose tag has moved on is
 * left untouched. Running downloads are kept in a name-to-task map, and while an entry exists no
 * second task starts for that name. When a task finishes, onPostExecute hands the bitmap to the
 * OnImageDownload callback and drops the map entry. imageDownload must run before readImage or a
 * task, because it sets the shared mContext and ImagePath.
 */
package com.selvator.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selvator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 目的是在图片还没下载完成前,用户对表格进行滑动,这样会出现重复下载相同的图片 和重复显示同一张图片的情况
 * 为了解决这个情况,需要对加载图片做一个特定优化 
 * 做法是：对于出现系统对手机进行回收的情况，我们将bitmap对象存放在缓存中，然后当用户滑动时，在重新设置
 * 图片时先到缓存中去取一遍，减少重复下载的概率。
 * 同时建立一个绑定表,通过hashMap,其中key是图片的url,value 是task异步任务.
 * 每一次取图片的时候,如果map中绑定有对应的task则不再重新建立一个新的task进行下载。只有当map中不存在
 * 对应的task的时候,才进行重新下载。
 * 
 * */
public class ListImageDownLoader {
	/**
	 * Soft references let the runtime reclaim bitmaps under memory pressure, so a present key can
	 * still yield null. The map is synchronized because the background task writes to it while the
	 * caller reads it.
	 */
	private Map<String, SoftReference<Bitmap>> imageCaches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Overwritten on every imageDownload call. The task casts it to Activity on I/O failure, and
	 * removeBitmapFromFile resolves the directory from it.
	 */
	private Context mContext;
	/**
	 * An entry lives from task start until onPostExecute removes it, and while it exists
	 * needCreateNewTask returns false for that name.
	 */
	private Map<String,ImageListTask>  map = new HashMap<String,ImageListTask>();
	/**
	 * Prefix that readImage joins file names onto directly, with no separator added. Only
	 * imageDownload refreshes it.
	 */
	private String ImagePath;
	/**
	 * 
	 * @param image_name 当前须下载的图片名称,用于作为key将下载下来的bitmap进行缓存,
	 * @param mImageView 当前要显示图片的imageView
	 * @param mActivity 当前Fragment的中的表所属的Activity,如果宿主activity,则取该fragment的宿主activity
	 * @param download 图片下载完成后的回调接口
	 */
	public void imageDownload(String image_name, ImageView mImageView,Context mActivity,OnImageDownload download) {
		mContext = mActivity;
		SoftReference<Bitmap> cachedRef = imageCaches.get(image_name);
		ImagePath = MyUtils.getPictureImgSaveDir(mContext);
		Bitmap bitmap = null;
		if (cachedRef!=null) {
			//当bitmap对像不为空时，由于缓存的存放类型SoftReference，
			//由于内存不足会出现回收现象,此时bitmap会被回收，在此处进行判断一下
			bitmap = cachedRef.get();
		}
		// Even a cache hit is delivered only while the view is still tagged with this name.
		if (cachedRef!=null && mImageView!= null && bitmap != null && image_name.equals(mImageView.getTag())) {
			download.onDownloadSucc(bitmap,image_name,mImageView);
		}else {
			if (mImageView!=null && image_name!=null && image_name.equals(mImageView.getTag())){
				// If the file exists but decodes to null, nothing is shown and no download starts,
				// because this branch never reaches the task code.
				boolean fileExists = cheackFile(ImagePath, image_name);//检查sd卡中是否含有该图片
				if (fileExists) {
					Bitmap imgBit = readImage(image_name);//通过地址读取流
					if (imgBit!=null) {
						download.onDownloadSucc(imgBit,image_name,mImageView);//如果解析的bitmap非空，直接返回
						imageCaches.put(image_name, new SoftReference<Bitmap>(imgBit));//bitmap加入缓存
					}
				}else{
					// Here the view's tag equals image_name, so needCreateNewTask effectively
					// checks whether a task for this name is already pending.
					if (!TextUtils.isEmpty(image_name) && needCreateNewTask(mImageView)) {//当task列表中不包含当前URL才开始加载新任务，如果已经包含则避免重复
						ImageListTask task = new ImageListTask(image_name,mImageView,download);
						if (mImageView!=null) {
							task.execute();
							//add task to map
							map.put(image_name, task);
						}
						
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the directory holds an entry whose name equals fileName exactly.
	 */
	public boolean cheackFile(String path,String fileName) {
		boolean found = false;
		File file = new File(path);
		File[] list_file = file.listFiles();
		// Matching is by exact name, case included. For example, "a.jpg" does not match "A.jpg".
		for (int i = 0; i < list_file.length; i++) {
			if (list_file[i].getName().equals(fileName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public Bitmap readImage(String fileName) {
		File bitmapFile = new File(ImagePath + fileName);// 取出文件
		if (bitmapFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(bitmapFile);
				// decodeStream yields null for data it cannot decode, and the caller then shows
				// nothing.
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				if (bitmap != null) {
					return bitmap;
				}else{
					return null;
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				if (fis!= null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	/** 
	 * 在这里关联表和task用map,所以在下载完成回掉中需要将task从map 中进行remove动作
	 * @param mImageView 当前的判断需要这样的view
	 * @return 如果返回true 则需要从新创建task,若返回fale则不需要
	 * */
	private boolean needCreateNewTask(ImageView mImageView) {
		// A null view counts as needing a task.
		boolean needNewTask = true;
		if (mImageView != null) {
			String current_url = (String) mImageView.getTag();
			if (isTasksContains(current_url)) {
				needNewTask = false;
			}
		}
		return needNewTask;
	}
	/**
	 * 判断当前map中是否存在key url 
	 */
	private boolean isTasksContains(String url) {
		boolean isContain = false;
		if (map!=null) {
			if (map.get(url)!= null) {
				isContain = true;
			}
		}
		return isContain;
	}
	/**
	 * 将当前的imageTask任务从map中移除
	 * */
	private void removeTaskFormMap(String url) {
		if (url!=null && map!= null && map.get(url)!=null) {
			map.remove(url);
			System.out.println("当前map的大小=="+map.size());
		}
	}
	// 存入SD卡文件
	public boolean saveSampleBitmapToFile(String fileName, Bitmap imageBit,Context context) {
		// Uses the passed context rather than mContext, so it also works when called from outside
		// imageDownload.
		String ImagePath = MyUtils.getPictureImgSaveDir(context);
		boolean isSave = false;
		File bitmapFile = new File(ImagePath + fileName);// 取出文件
		if (!bitmapFile.exists()) {
			try {
				bitmapFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(bitmapFile);
			// Always written as JPEG at quality 100, whatever format was downloaded. The result is
			// false when there is no bitmap or compress reports failure.
			isSave = imageBit != null && imageBit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			return isSave;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (fos!= null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSave;
	}
	
	/**
	 * 当写入失败或者找不到重新bitmap忽然如图片时,需要将图片的文件夹中的文件删除
	 */
	private void removeBitmapFromFile(String imageName) {
		String ImagePath = MyUtils.getPictureImgSaveDir(mContext);
		File bitmapFile = new File(ImagePath+imageName);// 取出文件
		try {
			if (bitmapFile.exists()) {
				bitmapFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The execute parameters are ignored, and the image name comes from the constructor.
	 */
	public class ImageListTask extends AsyncTask<String, Void, Bitmap>{
		private String url;
		private ImageView mImageView;
		private OnImageDownload download;

		/** 
		 * @param image_name 当前需要加载的图片名称
		 * @param mImageView 下载完成后，通知此ImageView进行图片刷新动作
		 * */
		public ImageListTask(String image_name, ImageView mImageView,
				OnImageDownload download) {
			this.mImageView = mImageView;
			this.url = image_name;
			this.download = download;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap imgBit = null;
			try {
				// The name is URL-encoded as UTF-8 and appended to a fixed base address. For
				// example, "a b.jpg" becomes "a+b.jpg".
				String uri = URLEncoder.encode(url, "UTF-8");
				URL myFileUrl = new URL("http://image.example/" + uri);
				InputStream inputStream = myFileUrl.openStream();
				imgBit = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				// When decoding gives null, saving returns false, any file left is deleted, and a
				// soft reference to null is still cached.
				boolean saved = saveSampleBitmapToFile(url, imgBit, mContext);
				if (!saved) {
					removeBitmapFromFile(url);
				}
				// 加入缓存
				imageCaches.put(url, new SoftReference<Bitmap>(imgBit));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// I/O failures switch to the UI thread to show the default drawable, and imgBit
				// stays null for onPostExecute.
				Activity activity = (Activity) mContext;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mImageView.setImageResource(R.drawable.haibao_default);//设置图片加载失败时的默认图案
					}
				});
				e.printStackTrace();
			}
			return imgBit;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. The callback also receives null results, and the map entry is
			// cleared only when a callback exists.
			if (download != null) {
				download.onDownloadSucc(result,url,mImageView);
				removeTaskFormMap(url);
			}
			super.onPostExecute(result);
		}

	}
	public interface OnImageDownload{
		void onDownloadSucc(Bitmap bitmap,String imageName,ImageView mImageView);
	}

}
