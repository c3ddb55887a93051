/*
 * Lets the user create or edit a custom category with a name, a circular icon and a background
 * color. onCreate reads the id, type, edit flag and list position from the intent extras and, in
 * edit mode, the stored category from DataCache. setUpViewComponents then builds the 400x400
 * CircleTextDrawable, which shows either the name's first character or a picture. A picked image
 * returns through onActivityResult, is cropped square by beginCrop and lands on that drawable in
 * handleCrop, while colors arrive in onColorSelected. onSaveMenuItemClicked checks the input and
 * starts SaveCategoryAsyncTask, which writes the icons, saves the category and finishes with a
 * result.
 */
package com.branevex.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.soundcloud.android.crop.Crop;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.model.Category;
import com.branevex.dialog.OnColorSelectedListener;
import com.branevex.dialog.SelectColorFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManager;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;
import com.branevex.views.CircleTextDrawable;
import com.branevex.whizlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class AddCategoryActivity extends BaseActivity implements OnColorSelectedListener {


	/**
	 * Tag of the color picker fragment, shown under this tag and looked up by it again in onResume
	 * and onPause.
	 */
	private static final String FRAGMENT_SELECT_COLOR = "AddCategoryActivity.FRAGMENT_SELECT_COLOR";

	// UI components
	private ImageButton categoryImageView;
	private Button addCategoryImageButton;
	private Button addCategoryColorButton;
	private EditText categoryNameEditText;

	private static final String TAG = "AddCategoryActivity";
	/**
	 * Background color as an ARGB int; onSaveMenuItemClicked treats 0 as no color chosen.
	 */
	int categoryColor;
	public static final int ADD_NEW_CUSTOM_CATEGORY = 1000;
	public static final int EDIT_CUSTOM_CATEGORY = 1001;
	/**
	 * Shared icon drawable: the text watcher and handleCrop change this one instance, and the save
	 * task renders it into the icon files.
	 */
	CircleTextDrawable roundImage = null;
	String categoryName;
	String categoryType;
	String categoryId;
	private Category originalCategory;
	private static final int ROUND_IMAGE_WIDTH = 400;
	private static final int ROUND_IMAGE_HEIGHT = 400;
	private static final float ROUND_IMAGE_TEXT_SIZE = 100;
	private static final char ROUND_IMAGE_DEFAULT_CHAR = '?';
	/**
	 * First character currently drawn on roundImage, compared in the text watcher so the drawable
	 * is redrawn only when that character changes.
	 */
	char currentFirstCharacter = ROUND_IMAGE_DEFAULT_CHAR;
	/**
	 * Returned unchanged to the caller in the result intent under category_position.
	 */
	int categoryPosition = -1; //index of the category in the category list.
	boolean isEditMode = false;
	/**
	 * True while the icon shows text; handleCrop sets it false once a cropped picture is applied,
	 * and the save task stores it on the category.
	 */
	boolean isTextImage = true;
	/**
	 * Shown by onSaveMenuItemClicked and dismissed in onPostExecute.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void initContentView() {
		setContentView(R.layout.add_category_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() must be non-null. In edit mode cat_id must also be a key in DataCache's id
		// map, because setUpViewComponents reads originalCategory's name, color and image flag.
		Bundle extras = getIntent().getExtras();
		categoryType = extras.getString("cat_type");
		categoryId = extras.getString("cat_id");
		isEditMode = extras.getBoolean("is_edit", false);
        categoryPosition = extras.getInt("category_position", -1);
		if (isEditMode) {
			originalCategory = DataCache.getInstance(AddCategoryActivity.this).getCategoriesById().get(categoryId);
		}
		setUpViewComponents();

	}

	private void setUpViewComponents() {
		if (isEditMode) {
			setTitle("Edit Category");
		} else {
			setTitle("Add New Category");
		}

		categoryImageView = (ImageButton) findViewById(R.id.category_image);
		addCategoryImageButton = (Button) findViewById(R.id.add_category_image_button);
		addCategoryColorButton = (Button) findViewById(R.id.add_category_color_button);

		categoryNameEditText = (EditText) findViewById(R.id.category_name);
		// The saved name is set before the TextWatcher is attached, so this setText never reaches
		// the watcher while roundImage is still null.
		if (isEditMode) {
			categoryNameEditText.setText(originalCategory.getName());
            isTextImage = originalCategory.isTextImage();
		}
		categoryNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: an empty or blank name draws '?'; typing 'Bank' after '?' draws 'B';
				// further letters keep 'B' and skip the redraw.
				boolean updated = false;
				if(StringUtils.isEmpty(s.toString().trim())){
					currentFirstCharacter = ROUND_IMAGE_DEFAULT_CHAR;
					updated = true;
				} else{
					//if the first character of the name changes update the image
					if(currentFirstCharacter != s.charAt(0)){
						currentFirstCharacter = s.charAt(0);
						updated  = true;
					}

				}
				if(updated){
					roundImage.setText(new StringBuffer().append(currentFirstCharacter).toString());
					roundImage.invalidateSelf();
				}
			}
		});

		categoryColor = isEditMode ? originalCategory.getColorCode() : Utils.getRandomCategoryColor();
		// initialize round image

		roundImage = new CircleTextDrawable(ROUND_IMAGE_WIDTH, ROUND_IMAGE_HEIGHT);
		roundImage.setTextScale(AddCategoryActivity.this.getResources().getDisplayMetrics().density);
		roundImage.setTextSize(ROUND_IMAGE_TEXT_SIZE);

		categoryImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		if (isEditMode) {
			if (originalCategory.isTextImage()) {
				// Only the first character of the stored name is shown. currentFirstCharacter
				// stays '?' here, so the first edit of the name redraws the drawable.
				roundImage.setText(originalCategory.getName().subSequence(0, 1).toString());
				roundImage.invalidateSelf();
				categoryImageView.setImageDrawable(roundImage);
			} else {
				try {
					// Loads the large icon stored under icon_lg_cat_ plus the icon file name,
					// which the save task sets to the category id. Any failure, such as a missing
					// file, falls back to the unknown-category drawable.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new AppStorage(context).resolveFile("icon_lg_cat_" + originalCategory.getIconFileName(), false)));
					roundImage.setBitmap(Bitmap.createScaledBitmap(bitmap, ROUND_IMAGE_WIDTH, ROUND_IMAGE_HEIGHT, false));
					categoryImageView.setImageDrawable(roundImage);
				} catch (Exception e) {
					categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cat_unknown));
				}
			}
		} else {
			categoryImageView.setImageDrawable(roundImage);
		}

        // The view's background must be a LayerDrawable or this cast throws; onColorSelected makes
        // the same call with each newly chosen color.
        Utils.prepareIconBackground((LayerDrawable) categoryImageView.getBackground(), R.drawable.circle_dynamic_color, categoryColor);

		categoryImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The icon and the image button both pass the same camera_image_category file,
					// which onActivityResult reads back when the returned intent carries no data.
					Crop.a(AddCategoryActivity.this, Uri.fromFile(new AppStorage(context).resolveFile("camera_image_category", false)));
				}
				catch (Exception e) {
					Toast.makeText(context, "Unable to perform operation, try again later", Toast.LENGTH_LONG).show();
				}
			}
		});

		addCategoryImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Crop.a(AddCategoryActivity.this, Uri.fromFile(new AppStorage(context).resolveFile("camera_image_category", false)));
				}
				catch (Exception e) {
					Toast.makeText(context, "Unable to perform operation, try again later", Toast.LENGTH_LONG).show();
				}
			}
		});

		addCategoryColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (roundImage == null) {
					Toast.makeText(AddCategoryActivity.this, "Please chose an image", Toast.LENGTH_SHORT).show();
				} else {
					SelectColorFragment.showColorPicker(getSupportFragmentManager(), FRAGMENT_SELECT_COLOR, Color.RED, AddCategoryActivity.this);
				}
			}
		});
	}

	/**
	 * Writes the square crop to 'cropped' in the cache directory; handleCrop later reads the
	 * output URI from the result intent.
	 */
	private void beginCrop(Uri source) {
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		new Crop(source).output(destination).asSquare().start(AddCategoryActivity.this);
	}

	private void handleCrop(int resultCode, Intent result) {

		try {
			((PasscodeManager) PasscodeLockManager.getInstance().getPasscodeManager()).refreshLockTime();
			if (resultCode == RESULT_OK) {
				// The cropped picture is stretched to 400x400 without filtering and replaces the
				// text on the shared drawable; isTextImage then records the picture for the save.
				roundImage.setBitmap(Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result)), ROUND_IMAGE_WIDTH, ROUND_IMAGE_HEIGHT, false));
				this.isTextImage = false;
				addCategoryImageButton.setText("Edit Image");
				roundImage.invalidateSelf();
				Bundle bun = new Bundle();
				bun.putString("Action", "Done");
				logEvent("Create Custom Category Handle Crop", bun);
			}
			else if (resultCode == 404) {
				// For result code 404 the crop error's message is shown and the icon is left as it
				// was.
				Toast.makeText(AddCategoryActivity.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
				Bundle bun = new Bundle();
				bun.putString("Action", "failed");
				logEvent("Create Custom Category Handle Crop", bun);
			}
		}
		catch (Exception e) {
			// Any exception, including a failed bitmap load or scale, is logged as a failed crop
			// and leaves the icon unchanged.
			Toast.makeText(AddCategoryActivity.this, "Unable to load image, try again later", Toast.LENGTH_SHORT).show();
			Bundle bun = new Bundle();
			bun.putString("Action", "failed");
			logEvent("Create Custom Category Handle Crop", bun);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with clearColorListener in onPause, so this activity is registered on the tagged
		// picker only while resumed.
		SelectColorFragment.setColorListener(getSupportFragmentManager(), FRAGMENT_SELECT_COLOR, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SelectColorFragment.clearColorListener(getSupportFragmentManager(), FRAGMENT_SELECT_COLOR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {

		// Sent when an image is picked from the gallery or the camera
		if (requestCode == 9162) {
			String source = "gallery";
			((PasscodeManager) PasscodeLockManager.getInstance().getPasscodeManager()).refreshLockTime();
			if (resultCode == RESULT_OK) {
				// A returned data URI means a gallery pick. Without one, the camera_image_category
				// file passed when picking is used and the source is logged as camera.
				Uri imageUri = null;
				if (result != null && result.getData() != null) {
					imageUri = result.getData();
				} else {
					try {
						imageUri = Uri.fromFile(new AppStorage(context).resolveFile("camera_image_category", false));
						source = "camera";
					}
					catch (Exception e) {
						imageUri = null;
					}
				}

				String imageResult = "";

				if (imageUri == null) {
					Toast.makeText(AddCategoryActivity.this, "Unable to retrieve image.", Toast.LENGTH_SHORT).show();
					imageResult = "failed";
				} else {
					// Cropping starts only once a URI is known; either outcome is logged together
					// with its source.
					beginCrop(imageUri);
					imageResult = "success";
				}

				Bundle bun = new Bundle();
				bun.putString("result", imageResult);
				bun.putString("image_source", source);
				logEvent("Create Custom Category Begin Crop", bun);
			}
		} else if (requestCode == 6709) {
			// The whole result of this request, including its result code, is handled in
			// handleCrop.
			handleCrop(resultCode, result);
		}
	}

	@Override
	public void onColorSelected(int color) {
		// The new color is kept for the save and drawn on the icon background at once.
		categoryColor = color;
		Drawable backgroundDrawable = categoryImageView.getBackground();
        Utils.prepareIconBackground((LayerDrawable)backgroundDrawable, R.drawable.circle_dynamic_color, color);

		addCategoryColorButton.setText("Edit Color");
	}

	/**
	 * Returns a BitmapDrawable's own bitmap; any other drawable is rendered onto a new ARGB_8888
	 * bitmap of its intrinsic size, and a non-positive size makes createBitmap throw.
	 */
	final Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;

	}

	@Override
	public boolean isSaveEnabled() {
		return true;
	}

	@Override
	protected boolean onSaveMenuItemClicked() {
		// The checks run in order and only the first failure is shown; the method returns true
		// whether or not the save starts.
		categoryName = categoryNameEditText.getText().toString().trim();
		if (StringUtils.isEmpty(categoryName)) {
			Toast.makeText(this, "Enter Category Name", Toast.LENGTH_SHORT).show();
		} else if (!DataCache.getInstance(context).getDefaultCategory().getCategoryId().equalsIgnoreCase(DataCache.getInstance(context).getCategoryId(categoryName, categoryType))
				&& !(isEditMode && categoryId.equalsIgnoreCase(DataCache.getInstance(context).getCategoryId(categoryName, categoryType)))) {
			// Reached when the id found for this name and type is not the default category's id,
			// unless in edit mode it is this category's own id, so keeping the current name
			// passes.
			Toast.makeText(this, "Category with this name already exists. Please enter another name.", Toast.LENGTH_SHORT).show();
		}

		else if (roundImage == null) {
			Toast.makeText(this, "Select Category Image", Toast.LENGTH_SHORT).show();
		} else if (categoryColor == 0) {
			Toast.makeText(this, "Select Category Color", Toast.LENGTH_SHORT).show();
		} else if (Pattern.compile("[^-/a-z0-9 ]", Pattern.CASE_INSENSITIVE).matcher(categoryName).find()) {
			// Any character other than letters, digits, '-', '/' and space fails: 'Bills/Rent-2'
			// passes, while 'Food & Drink' fails on '&'.
			categoryName = null;
			Toast.makeText(this, "Only alphabets, numbers, '-', '/' and space are allowed in category name", Toast.LENGTH_LONG).show();

		} else {

			InputMethodManager imm;
			// Hiding the keyboard is best effort, and a failure does not stop the save.
			try {
				imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(categoryNameEditText.getWindowToken(), 0);
			} catch(Exception e) {

			}

			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Saving Category");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The task reads the activity's fields directly, so categoryName, categoryColor and
			// isTextImage must be set before this call.
			new SaveCategoryAsyncTask(this).execute();
			Bundle bun = new Bundle();
			bun.putString("Action", "Save");
			if (isTextImage) {
				bun.putString("image_type", "text");
			} else {
				bun.putString("image_type", "normal");
			}
			if (isEditMode) {

				logEvent("Edit Category", bun);
			} else {
				logEvent("Add Category", bun);

			}
		}
		return true;
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Logs a cancel event under the same name the save would have logged, before leaving the
		// screen.
		if (isEditMode) {
			logEventCancelled("Edit Category");
		} else {
			logEventCancelled("Add Category");
		}
		super.onBackPressed();
	}

	@Override
	public String getScreenName() {
		return "Add Category";
	}

	/**
	 * Static nested task that holds the activity explicitly. It returns -1 (Activity.RESULT_OK) on
	 * success and 0 (RESULT_CANCELED) on any failure, and onPostExecute passes that code straight
	 * to setResult.
	 */
	private static class SaveCategoryAsyncTask extends AsyncTask<Void, Void, Integer> {

		final AddCategoryActivity activity;

		SaveCategoryAsyncTask(AddCategoryActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			FileOutputStream fileOutputStream = null;

			try {
				// The icons are written first; if rendering, scaling or writing fails, the
				// category is not saved and 0 is returned.
				Bitmap bitmap = activity.drawableToBitmap(activity.roundImage);
				// Writes a 96x96 PNG under icon_lg_cat_<id>, which setUpViewComponents loads in
				// edit mode, then a 48x48 one under icon_cat_<id>; PNG ignores the quality value.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
				fileOutputStream = new AppStorage(activity).openOutput("icon_lg_cat_" + activity.categoryId, false);
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				// The first stream is closed here because the variable is reused, which leaves
				// finally to close only the second.
				fileOutputStream.close();
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, 48, 48, false);
				fileOutputStream = new AppStorage(activity).openOutput("icon_cat_" + activity.categoryId, false);
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			} catch (Exception e1) {
				return 0;
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						// ignore
					}
				}

			}

			try {
				// The category must already be in DataCache under categoryId, in add mode too; a
				// missing entry throws on setName and the save returns 0.
				Category category = DataCache.getInstance(activity).getCategoriesById().get(activity.categoryId);
				category.setName(activity.categoryName);
				category.setCustomized(true);
				category.setIconFileName(activity.categoryId);
				// Alpha is dropped, so 0xFF3366CC is stored as #3366CC.
				category.setColor(String.format("#%06X", 0xffffff & activity.categoryColor));
				category.setType(activity.categoryType);
				category.setOrderPriorityWeight(1000);
				// Only a new category gets user order weight -1; an edited category keeps its
				// current user order.
				if (!activity.isEditMode) {
					category.setUserOrderPriorityWeight(-1);
				}
				category.setTextImage(activity.isTextImage);
				DaoFactory.getCategoryDao(activity.getConnection()).createOrUpdate(category, true);
                // Old cloud file requests are removed first, so the request submitted next is the
                // only one for this id.
                if (activity.isEditMode) {
                    // delete all existing instances of category cloudfile request
                    DaoFactory.getCloudFileDao(activity.getConnection()).deleteByOriginId(activity.categoryId);
                }
				Utils.submitCategoryCloudFileRequest(activity.getConnection(), category, activity.getUser_2().getId(), false);
				DataCache.getInstance(activity).refresh();
				return -1;
			} catch (Exception e1) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Dismissed only if it is still showing.
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}

			if (result == 1) {
				Toast.makeText(activity, "Unable to save category image.", Toast.LENGTH_LONG).show();
			} else if (result == 0) {
				Toast.makeText(activity, "Unable to save category.", Toast.LENGTH_LONG).show();
			}

            // The activity finishes on every outcome, returning cat_id and category_position with
            // the task's code as the result.
            Intent intent = new Intent();
            intent.putExtra("cat_id", activity.categoryId);
            intent.putExtra("category_position", activity.categoryPosition);
			activity.setResult(result, intent);
			activity.finish();
		}
	}
}
