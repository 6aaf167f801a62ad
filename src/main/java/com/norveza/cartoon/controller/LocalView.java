/*
 * Full-screen viewer that steps through local image file paths passed in the launching intent.
 * onCreate finds the starting path's position in the list and draws that file as the ImageView
 * background. The previous and next buttons move the position by one and redraw, and at either end
 * they show a reused toast instead. Across recreation the position is saved as a path and looked
 * up again.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

public class LocalView extends Activity implements View.OnClickListener {

	private ImageButton previous ;
	private ImageButton next ;
	private ImageView content;
	private Toast toast ;
	private String currentImage;
	/**
	 * Index of the shown image in photoList, or -1 when the starting path is not in the list.
	 */
	private int currentId;
	private List<String> photoList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_view);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		content = (ImageView)findViewById(R.id.content);
		previous = (ImageButton)findViewById(R.id.local_previous);
		previous.setOnClickListener(this);
		next = (ImageButton)findViewById(R.id.local_next);
		next.setOnClickListener(this);
		Intent intent = getIntent();
		// A recreated viewer opens the image that was shown last.
		currentImage = savedInstanceState != null ? savedInstanceState.getString("path") : intent.getStringExtra("path");
		photoList = intent.getStringArrayListExtra("photolist");
		// indexOf returns the first match, so if a path appears twice the viewer starts at the
		// earlier copy.
		currentId = photoList.indexOf(currentImage);
		content.setBackgroundDrawable(Drawable.createFromPath(currentImage));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// currentImage is not updated while paging, so the saved path is read from the list at
		// currentId; -1 falls back to the starting path.
		outState.putString("path", currentId >= 0 ? photoList.get(currentId) : currentImage);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.local_previous:
			// When currentId is 0 or -1, this branch shows the toast instead of moving.
			if (currentId > 0) {
				
				currentId--;
				content.setBackgroundDrawable(Drawable.createFromPath(photoList.get(currentId)));
			}else {
				// Both buttons share one toast instance, and setText swaps its message to suit
				// whichever end was reached.
				if (toast == null) {
					toast = Toast.makeText(LocalView.this, "没有上一张了", Toast.LENGTH_SHORT);
				} 
				toast.setText("没有上一张了");
				toast.show(); 
			}
			break;
		case R.id.local_next:
			// From -1, the first next press shows index 0; for example, a three-item list stops at
			// index 2.
			if (currentId < photoList.size()-1) {
				
				currentId++;
				content.setBackgroundDrawable(Drawable.createFromPath(photoList.get(currentId)));
			}else {
				if (toast == null) {
					toast = Toast.makeText(LocalView.this, "没有下一张了", Toast.LENGTH_SHORT);
				} 
				toast.setText("没有下一张了");
				toast.show(); 
			}
			break;
		}
		
	}
}
