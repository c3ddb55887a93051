/*
 * Lets the user pick a category of the type given in the "cat_type" extra from a grid and returns
 * its id to the caller; it also edits, deletes and creates custom categories. initializeData sorts
 * the cached categories into custom, default and extra groups in finalCategoryList, and
 * populateCategoryGrid copies that list into the adapter. A grid tap sets selectedView and
 * selectedCategory, which the save, edit and delete menu handlers and DeleteCategoryAsyncTask all
 * read. Deleting keeps the row: the category's transactions move to the default category, and the
 * row is reset into a free "other" slot that the add button later hands to AddCategoryActivity.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.adapters.CategoryAdapter;
import com.branevex.cache.DataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MoreCategoriesActivity extends BaseActivity {

	/**
	 * Request code for creating a category in AddCategoryActivity; edits use 1001, and
	 * onActivityResult tells the two apart by these values.
	 */
	public static final int ADD_TO_CATEGORY_LIST = 1000;

	/**
	 * The highlighted cell and its category are set on each tap, read by the menu handlers, and
	 * set to null by DeleteCategoryAsyncTask after a successful delete.
	 */
	View selectedView;
	GridView categoryGrid;
	/**
	 * Category type read from the "cat_type" extra; it selects which cached categories are shown
	 * and is passed on to AddCategoryActivity.
	 */
	String CATEGORY_TYPE;
	CategoryAdapter categoryGridViewAdapter;

	ProgressDialog progressDialog;

	Category selectedCategory;
	private View mainContainer;
	private View initContainer;
	/**
	 * Holds custom, then default, then extra categories as built by initializeData; it is null
	 * again after clearCache.
	 */
	private ArrayList<Category> finalCategoryList;
	private String source;
	private View addCategoryBtn;
	/**
	 * Id of one category to hide from the grid; it may be null, in which case nothing is hidden.
	 */
	private String noDisplayCatId;

	@Override
	protected void initContentView() {
		setContentView(R.layout.more_categories_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle params = getIntent().getExtras();
		CATEGORY_TYPE = params.getString("cat_type");
		noDisplayCatId = getIntent().getStringExtra("no_display_cat");
		source = params.getString("source");

		setUpViewComponents();
	}

	private void setUpViewComponents() {
		setTitle("More Categories");

		initContainer = findViewById(R.id.init_container);
		mainContainer = findViewById(R.id.main_container);
		categoryGrid = (GridView) findViewById(R.id.category_grid);
		addCategoryBtn = findViewById(R.id.add_category_button);

		// The loading container stays visible and the grid hidden until initializeView swaps them.
		initContainer.setVisibility(View.VISIBLE);
		mainContainer.setVisibility(View.GONE);

		// Column count comes from a stored preference and falls back to the device-based default
		// when none is saved.
		int col_number = Utils.getInt(context, "DynamicCategoryGridRenderer_cols_number", Utils.getDefaultColumnCount(context));
		categoryGrid.setNumColumns(col_number);

		addCategoryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A free custom slot is a custom-bucket category whose type is "other", the state
				// DeleteCategoryAsyncTask resets a deleted category to; the first such slot found
				// is reused.
				String otherCatId = null;
				DataCache dataCache = DataCache.getInstance(MoreCategoriesActivity.this);
				List<Category> customCats = dataCache.getCategoriesByBucket("custom");

				for (Category category : customCats) {
					if ("other".equalsIgnoreCase(category.getType())) {
						otherCatId = category.getCategoryId();
						break;
					}
				}

				// With no free slot a dialog is shown instead; both of its buttons only dismiss it
				// and log an event.
				if (StringUtils.isNotEmpty(otherCatId)) {
					Intent intent = new Intent(context, AddCategoryActivity.class);
					intent.putExtra("cat_type", CATEGORY_TYPE);
					intent.putExtra("cat_id", otherCatId);
					startActivityForResult(intent, ADD_TO_CATEGORY_LIST); // take user to category add screen
				}
				else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MoreCategoriesActivity.this);

					alertDialogBuilder.setTitle("All Custom Slots Used");
					alertDialogBuilder.setMessage("You have reached the maximum capacity. Please delete an existing custom category to free a slot and create a new one.");

					alertDialogBuilder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Bundle bundle = new Bundle();
							bundle.putString("Action", "Show");
							logEvent("Delete Category On Full Slots", bundle);

						}
					});

					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							logEventCancelled("Delete Category On Full Slots");
						}
					});

					AlertDialog alert = alertDialogBuilder.create();
					alert.show();
				}
			}
		});
	}

	@Override
	protected void initializeData() {

		List<Category> customCategories = new ArrayList<Category>();
		List<Category> defaultCategories = new ArrayList<Category>();
		List<Category> extraCategories = new ArrayList<Category>();

		DataCache dataCache = DataCache.getInstance(MoreCategoriesActivity.this);
		List<Category> categoryList = dataCache.getCategoriesByType(CATEGORY_TYPE);

		for (Category c : categoryList) {
			// The hidden category is matched by id, ignoring case.
			if (StringUtils.isNotEmpty(noDisplayCatId) && c.getCategoryId().equalsIgnoreCase(noDisplayCatId)) {
				continue;
			}

			// Skips categories with a positive user weight or a base weight below -1; a freed slot
			// gets weights -1000 and -1, and -1000 < -1, so it never appears here.
			if (c.getUserOrderPriorityWeight() > 0 || c.getOrderPriorityWeight() < -1) {
				continue;
			}
			// isCustomized is tested first, so a customized category joins the custom group
			// whatever its bucket; non-customized ones outside "default" and "extra" are dropped.
			if (c.isCustomized()) {
				customCategories.add(c);
			}
			else if ("default".equalsIgnoreCase(c.getBucketName())) {
				defaultCategories.add(c);
			}
			else if ("extra".equalsIgnoreCase(c.getBucketName())) {
				extraCategories.add(c);
			}

		}

		// Reuses the existing list when there is one, so repeated loads replace its contents
		// instead of appending.
		if (finalCategoryList == null) {
			finalCategoryList = new ArrayList<Category>();
		}
		else {
			finalCategoryList.clear();
		}

		finalCategoryList.addAll(customCategories);
		finalCategoryList.addAll(defaultCategories);
		finalCategoryList.addAll(extraCategories);

	}

	@Override
	public void initializeView() {
		initContainer.setVisibility(View.GONE);
		mainContainer.setVisibility(View.VISIBLE);

		populateCategoryGrid();
	}

	private void populateCategoryGrid() {

		// The adapter gets its own copy, which is empty when finalCategoryList has not been built.
		List<Category> categoryList = new ArrayList<Category>();

		if (finalCategoryList != null) {
			categoryList.addAll(finalCategoryList);
		}

		categoryGridViewAdapter = new CategoryAdapter(MoreCategoriesActivity.this, categoryList);
		categoryGrid.setAdapter(categoryGridViewAdapter);

		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Category category = (Category) categoryGridViewAdapter.getItem(position);
				selectedCategory = category;

				// Only customized categories can be edited or deleted; Save is enabled for any
				// selection.
				if (selectedCategory.isCustomized()) { // enable edit/delete button
					showActionButtonContainer(true);
				}
				else {
					showActionButtonContainer(false);
				}

				// Colour 0 is transparent, so the previous cell loses its highlight and only one
				// cell stays grey.
				if (selectedView != null) {
					selectedView.setBackgroundColor(0);
				}

				selectedView = arg1;
				selectedView.setBackgroundColor(Color.parseColor("#D8D8D8"));
				categoryGridViewAdapter.setSelectedPosition(position);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADD_TO_CATEGORY_LIST) {

			// After a new category is saved, the cache is refreshed and the child's result intent,
			// with its "cat_id", is handed to this screen's caller, so the new category becomes
			// the pick.
			if (resultCode == RESULT_OK) {

				DataCache dataCache = DataCache.getInstance(MoreCategoriesActivity.this);
				dataCache.refresh();

				Intent selectedCategoryIntent = new Intent();
				selectedCategoryIntent.putExtra("cat_id", data.getStringExtra("cat_id"));

				setResult(RESULT_OK, data);
				finish();
			}

		}
		else if (requestCode == 1001) {

			// After an edit only the cache is refreshed; the grid is not rebuilt here and the
			// screen stays open.
			if (resultCode == RESULT_OK) {
				DataCache dataCache = DataCache.getInstance(MoreCategoriesActivity.this);
				dataCache.refresh();
			}
		}
	}

	/**
	 * Delete and edit follow val, while Save is always enabled.
	 */
	final void showActionButtonContainer(boolean val) {
		setDeleteEnabled(val);
		setEditEnabled(val);
		setSaveEnabled(true);
	}

	/**
	 * Deletes selectedCategory by reassigning its transactions and resetting its row, showing a
	 * non-cancellable progress dialog meanwhile and reporting the outcome with a toast.
	 */
	class DeleteCategoryAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (selectedView != null) {
				selectedView.setBackgroundColor(0);
			}

			// The cell leaves the grid before the background work starts, but only when its type
			// matches the type being shown.
			if (selectedCategory.getType().equalsIgnoreCase(CATEGORY_TYPE)) {
				categoryGridViewAdapter.removeCategory(selectedCategory);
			}

			progressDialog = new ProgressDialog(MoreCategoriesActivity.this);
			progressDialog.setTitle("Deleting Category");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			try {
				// Inside one batch call, each transaction of the category is updated one by one to
				// the default category id taken from the cache.
				final UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(getConnection());

				//below steps are performed in a batch
				transactionDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws SQLException {
						// find the transactions by category and re-categorize them to unknown
						List<UserTransaction> userTxnsByCat = transactionDao.getTxnByCategory(selectedCategory.getCategoryId(), null,
								null);

						DataCache dataCache = DataCache.getInstance(MoreCategoriesActivity.this);
						String unknownCategoryId = dataCache.getDefaultCategory().getCategoryId();
						for (UserTransaction transaction : userTxnsByCat) {
							transaction.setCategoryId(unknownCategoryId);
							transactionDao.update(transaction);
						}

						return null;
					}
				});

				// keep the icon name so its files can be deleted after the reset
				String iconFileName = selectedCategory.getIconFileName();

				// reset and free up the custom category so that it can be used for other categories
				selectedCategory.setType("other");
				selectedCategory.setName("");
				selectedCategory.setCustomized(false);
				selectedCategory.setIconFileName("");
				selectedCategory.setColor("");
				// These weights make initializeData skip the row, and type "other" with customized
				// false is what the add button looks for as a free slot.
				selectedCategory.setOrderPriorityWeight(-1000);
				selectedCategory.setUserOrderPriorityWeight(-1);

				// The reset row is written before the cache refresh so the refreshed cache sees
				// the freed slot.
				DaoFactory.getCategoryDao(getConnection()).createOrUpdate(selectedCategory);

				AppStorage appStorage = new AppStorage(MoreCategoriesActivity.this);
				// The two icon file names are built from their prefixes and the name saved before
				// the reset.
				appStorage.deleteFile("icon_cat_" + iconFileName);
				appStorage.deleteFile("icon_lg_cat_" + iconFileName);

				DataCache dataCache = DataCache.getInstance(MoreCategoriesActivity.this);
				dataCache.refresh();

				// Cloud file rows are removed by the category id, which the reset leaves
				// unchanged.
				DaoFactory.getCloudFileDao(getConnection()).deleteByOriginId(selectedCategory.getCategoryId());

				// Clearing both fields tells onPostExecute that the delete succeeded.
				selectedView = null;
				selectedCategory = null;

			}
			catch (Exception e) {
				// Reload the stored row so the shared in-memory category matches what is saved.
				try {
					DaoFactory.getCategoryDao(getConnection()).refresh(selectedCategory);
				}
				catch (Exception ignored) {
				}
				// The result is 0 on failure and 1 on success; onPostExecute picks its toast from
				// it.
				return 0;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// On failure the category is still selected and its reloaded state sets the buttons;
			// on success nothing is selected, so every action button, Save included, is disabled
			// and every visible cell loses its highlight.
			if (selectedCategory != null) {
				if (selectedCategory.isCustomized()) {
					showActionButtonContainer(true);
				}
				else {
					showActionButtonContainer(false);
				}
			}
			else {
				showActionButtonContainer(false);
				setSaveEnabled(false);

				int count = categoryGrid.getChildCount();
				for (int i = 0; i < count; i++) {
					// Each visible grid child is cast to LinearLayout, so the adapter's cell root
					// view must be one.
					LinearLayout gridChild = (LinearLayout) categoryGrid.getChildAt(i);
					gridChild.setBackgroundColor(Color.TRANSPARENT);
				}
			}

			if (result == 1) {
				Toast.makeText(MoreCategoriesActivity.this, "Category Deleted Successfully.", Toast.LENGTH_LONG).show();
			}
			else if (result == 0) {
				Toast.makeText(MoreCategoriesActivity.this, "Unable to delete category. Please try again after sometime.",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	protected boolean onSaveMenuItemClicked() {
		// Returns the selected id as "cat_id" with RESULT_OK; the analytics event is logged after
		// finish is called.
		if (selectedCategory == null) {
			Toast.makeText(MoreCategoriesActivity.this, "Please select a category", Toast.LENGTH_SHORT).show();
		}
		else {
			Intent selectedCategoryIntent = new Intent();
			selectedCategoryIntent.putExtra("cat_id", selectedCategory.getCategoryId());

			setResult(RESULT_OK, selectedCategoryIntent);
			finish();

			Bundle bundle = new Bundle();
			bundle.putString("Action", "Use");
			bundle.putString("source", source);
			bundle.putString("bucket", selectedCategory.getBucketName());
			logEvent("More Categories", bundle);
		}
		return true;
	}

	@Override
	protected boolean onEditMenuItemClicked() {
		if (selectedCategory == null) {
			Toast.makeText(MoreCategoriesActivity.this, "Please select a category", Toast.LENGTH_SHORT).show();
		}
		else {
			// Opens AddCategoryActivity in edit mode with request code 1001, so onActivityResult
			// only refreshes the cache.
			Intent intent = new Intent(context, AddCategoryActivity.class);
			intent.putExtra("cat_type", CATEGORY_TYPE);
			intent.putExtra("cat_id", selectedCategory.getCategoryId());
			intent.putExtra("is_edit", true);
			startActivityForResult(intent, 1001); // take user to category edit screen
		}
		return true;
	}

	@Override
	protected boolean onDeleteMenuItemClicked() {
		if (selectedCategory == null) {
			Toast.makeText(MoreCategoriesActivity.this, "Please select a category", Toast.LENGTH_SHORT).show();
		}
		else {
			// The confirmation cannot be dismissed by cancelling; Html.fromHtml renders the bold
			// tags around the name, and the task starts only from the "Delete" button.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Delete Category");
			builder.setCancelable(false);
			builder.setMessage(Html.fromHtml("Delete category <b>" + selectedCategory.getName() + "</b> ? "
					+ "\nAll transactions of this category will be re-categorized as <b>UNKNOWN</b>. \nThis action cannot be <b>UNDONE</b>."));

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					logEventCancelled("Delete Category");
				}
			});

			builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					new DeleteCategoryAsyncTask().execute();

					Bundle bundle = new Bundle();
					bundle.putString("Action", "Done");
					logEvent("Delete Category", bundle);
				}
			});

			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		}
		return true;
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}

	@Override
	protected void clearCache() {
		super.clearCache();
		// Dropping the list makes the next initializeData allocate a new one.
		finalCategoryList = null;
	}
	
	@Override
	public void onBackPressed() {
		// The cancellation is logged with its source before the default back handling closes the
		// screen.
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Cancelled");
		bundle.putString("source", source);
		logEvent("More Categories", bundle);
		super.onBackPressed();
	}
	
	@Override
	public String getScreenName() {
		return "More Categories";
	}

}
