/*
 * Lists every image path that MediaStore returns into photos, then shows them in a grid. dataList
 * is shared state: the grid marks the cells whose paths it holds, a tap adds or removes a path,
 * showCount writes its size into the confirm text, and the confirm tap returns it. The confirm
 * view must be found before the first showCount, and the adapter must be built before any tap
 * reaches notifyDataSetChanged; onCreate does both in that order.
 */
package com.lorlania.meifeng.photosel.multiimagechooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlania.meifeng.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片: the device's images (MediaStore), newest first. The extras "dataList" (the paths
 * already chosen) and "maxSel" (the most that may be chosen) come in; the confirm word returns
 * RESULT_OK with "dataList", the chosen file paths.
 */
public class SelectPhotoActivity extends Activity {
	private ArrayList<String> photos = new ArrayList<String>();
	/**
	 * The incoming paths are copied into this list, so the caller's list is not changed while
	 * choosing.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private int maxSel;
	private TextView confirm;
	private BaseAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_picker);
		ArrayList<String> chosen = (ArrayList<String>) getIntent().getSerializableExtra("dataList");
		if (chosen != null) {
			dataList.addAll(chosen);
		}
		// Without the extra, only one picture may be chosen.
		maxSel = getIntent().getIntExtra("maxSel", 1);
		// Only the DATA column, each image's file path, is read, so getString(0) is the path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves photos empty and the grid blank; the cursor is closed once all rows
		// are read.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(cursor.getString(0));
			}
			cursor.close();
		}
		confirm = (TextView) findViewById(R.id.tv_photo_picker_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("dataList", dataList));
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.gv_photo_picker);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Object getItem(int position) {
				return photos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cells are reused; the image and the mark are set on every call, so a recycled
				// cell never keeps another picture's mark.
				if (convertView == null) {
					convertView = LayoutInflater.from(SelectPhotoActivity.this).inflate(R.layout.item_photo_picker, parent, false);
				}
				ImageView iv = (ImageView) convertView.findViewById(R.id.iv_photo_picker);
				Picasso.with(SelectPhotoActivity.this).load(new File(photos.get(position))).resize(200, 200).centerCrop().into(iv);
				// The mark follows dataList, so paths that came in through the extra show marked
				// from the start.
				convertView.findViewById(R.id.tv_photo_picker_mark).setVisibility(
						dataList.contains(photos.get(position)) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// A second tap takes the picture back; a new one is refused once maxSel are chosen.
				if (!dataList.remove(path)) {
					// With maxSel 3: tapping a chosen path removes it (3 to 2); tapping a new path
					// when 3 are chosen shows 最多选择3张 and returns before any redraw.
					if (dataList.size() >= maxSel) {
						Toast.makeText(SelectPhotoActivity.this, "最多选择" + maxSel + "张", Toast.LENGTH_SHORT).show();
						return;
					}
					dataList.add(path);
				}
				showCount();
				// Redraws every cell so the marks match dataList after the change.
				adapter.notifyDataSetChanged();
			}
		});
		// Sets the label before any tap; with no extras it reads 完成(0/1).
		showCount();
	}

	private void showCount() {
		// Shows chosen over allowed, e.g. 完成(2/3).
		confirm.setText("完成(" + dataList.size() + "/" + maxSel + ")");
	}
}
