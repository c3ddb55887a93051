/*
 * Lets the user pick a category of one type and returns its id to the caller in a cat_id extra
 * with RESULT_OK, from either a category grid or a sectioned, searchable list with swipe actions.
 * handleIntent fixes the category type and the search query. initializeData filters the cached
 * categories of that type into a custom group and an other group, and records the row where each
 * section header sits. initializeView hands those fields to the list adapters and chooses which
 * view is visible. The grid is rebuilt on each resume for all four category types, and the shared
 * query field ties search, loading and view switching together.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.branevex.CategoryAdapter;
import com.branevex.SectionedListAdapter;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.model.Category;
import com.branevex.tasks.DeleteCategoryTask;
import com.branevex.utils.StringUtils;
import com.branevex.views.CategoryGridRenderer;
import com.branevex.views.CategoryGridState;
import com.branevex.views.ClickListener;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;

public class SelectCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {

  /**
   * Rows of the list in display order: the filtered custom categories, then the other filtered
   * categories; header rows are not stored here.
   */
  private List<Category> categoryList;

  /**
   * Maps a section title to the list row of its header; positions count earlier header rows, so
   * they index the sectioned adapter, not categoryList.
   */
  private Map<String, Integer> mSections;

  /**
   * Maps a header row position to its hint text; only the My Categories section gets one.
   */
  private Map<Integer, String> mSectionHints;

  /**
   * Type whose categories are listed and which the grid opens on; handleIntent defaults it to
   * expense.
   */
  private String categoryType;

  private SwipeMenuListView categoryListView;

  private CategoryAdapter categoryAdapter;

  /**
   * Wraps categoryAdapter and inserts header rows at the positions in mSections, so positions from
   * list callbacks include headers.
   */
  SectionedListAdapter<Category> categorySectionAdapter;

  /**
   * Current search text from the search intent or the search view; null or empty means no
   * filtering.
   */
  String query;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Views are looked up before handleIntent runs; if the search view is still null there,
    // onCreateOptionsMenu applies the query to it later.
    initViewComponents();
    setTitle("Select Category");
    handleIntent(getIntent());
  }

  @Override
  protected void initContentView() {
    setContentView(R.layout.activity_select_category);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Stored first because handleIntent reads the extras through getIntent(), not through its
    // parameter.
    setIntent(intent);
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {

    // A search intent only sets the query and leaves categoryType as it was; any other intent
    // reads the type.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

      query = intent.getStringExtra(SearchManager.QUERY);

      if (categorySearchView != null) {
        categorySearchView.setQuery(query, false);
        if (StringUtils.isNotEmpty(query)) {
          // Expands the search view so that a non-empty query is shown to the user.
          categorySearchView.setIconified(false);
        }
      }
    }
    else {// normal startup

      final Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        categoryType = bundle.getString("cat_type");
      }

      // Covers both a missing cat_type extra and an empty one.
      if (StringUtils.isEmpty(categoryType)) {
        categoryType = "expense";
      }
    }
  }

  private View categoryGridHolder;

  private DynamicGridView categoryGrid;

  private void initViewComponents() {

    // Category GridView
    categoryGridHolder = findViewById(R.id.category_grid_holder);
    categoryGrid = (DynamicGridView) findViewById(R.id.dynamic_grid);
    categoryListView = (SwipeMenuListView) findViewById(R.id.category_list_view);

  }

  private Map<String, CategoryGridState> gridCategoryTypeConfigMap;

  CategoryGridRenderer gridRenderer;

  @Override
  protected void initializeData() {

    // Returns before resetting the fields, so the lists and sections from the previous load stay
    // in place.
    if (getConnection() == null) {
      return;
    }
    // New collections on each load, so a new query replaces the earlier result instead of adding
    // to it.
    categoryList = new ArrayList<Category>();
    mSections = new HashMap<String, Integer>();
    mSectionHints = new HashMap<Integer, String>();

    if (StringUtils.isNotEmpty(categoryType)) {

      // A copy: the cache's own list is iterated on the main thread while this load runs.
      List<Category> allCats = new ArrayList<Category>(DataCache.getInstance(this).getCategoriesByType(categoryType));

      // Sorting here fixes the order inside both groups, which are filled in this order;
      // String.compareTo is case-sensitive, so uppercase initials sort before lowercase ones.
      Collections.sort(allCats, new Comparator<Category>() {
        @Override
        public int compare(final Category object1, final Category object2) {
          return object1.getName().compareTo(object2.getName());
        }
      });

      if (allCats == null || allCats.isEmpty()) {
        return;
      }

      List<Category> myCategoryList = new ArrayList<Category>();
      List<Category> otherCategoryList = new ArrayList<Category>();
      for (Category c : allCats) {

        // Weights below -1 keep a category out of both groups; -1 itself still shows.
        if (c.getOrderPriorityWeight() < -1) {
          continue;
        }

        // The continue keeps custom categories out of the second group even when they match the
        // query.
        if (c.isCustomized()) {
          if (StringUtils.isEmpty(query)
              || c.getName().toLowerCase().contains(query.toLowerCase())) {
            myCategoryList.add(c);
          }
          continue;
        }

        // Case-insensitive substring test: with query "fo", a category named Food matches and
        // Coffee does not.
        if (StringUtils.isEmpty(query) || c.getName().toLowerCase().contains(query.toLowerCase())) {
          otherCategoryList.add(c);
        }
      }

      // Header rows take list positions too, so each section starts after the previous header and
      // its rows.
      int sectionIndex = 0;

      if (!myCategoryList.isEmpty()) {
        mSections.put("My Categories", sectionIndex);
        mSectionHints.put(sectionIndex, getResources().getString(R.string.hint_my_categories_list));
        categoryList.addAll(myCategoryList);
        // Example: with 3 custom categories, My Categories is at row 0, its items at rows 1 to 3,
        // and All Categories at row 4.
        sectionIndex += 1 + myCategoryList.size();
      }

      // An empty group gets no header; when only other categories match, All Categories starts at
      // row 0.
      if (!otherCategoryList.isEmpty()) {
        mSections.put("All Categories", sectionIndex);
        categoryList.addAll(otherCategoryList);
      }
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // The grid is recreated from the current cache contents each time the screen comes back to the
    // foreground.
    populateCategoryGrid();
  }

  @Override
  public void initializeView() {

    // The adapters get copies of the section map and the rows; mSectionHints is passed as is.
    final Map<String, Integer> tmpSectionMap = new HashMap<String, Integer>();
    if ((mSections != null) && (mSections.size() > 0)) {

      for (Iterator<String> iterator = mSections.keySet().iterator(); iterator.hasNext();) {

        final String key = iterator.next();
        tmpSectionMap.put(key, mSections.get(key));
      }
    }

    final List<Category> tmpCategories = new ArrayList<Category>();
    if ((categoryList != null) && (categoryList.size() > 0)) {
      tmpCategories.addAll(categoryList);
    }

    // Both adapters exist after the first call, so later calls only swap in the new sections, rows
    // and query and refresh.
    if ((categoryAdapter != null) && (categorySectionAdapter != null)) {

      categorySectionAdapter.updateSections(tmpSectionMap, mSectionHints);
      categoryAdapter.setData(tmpCategories, query);
      categorySectionAdapter.notifyDataSetChanged();

    }
    else {

      // First call: builds the adapters and wires the click listeners and the swipe menu, which
      // are set only once.
      categoryAdapter = new CategoryAdapter(this, tmpCategories);
      categorySectionAdapter =
          new SectionedListAdapter<Category>(this, categoryAdapter, R.layout.category_header_item,
              R.id.category_head_tv, tmpSectionMap, R.id.hint, mSectionHints);
      categoryListView.setAdapter(categorySectionAdapter);

      categorySectionAdapter.notifyDataSetChanged();

      categoryListView.setOnItemClickListener(this);
      categoryListView.setOnItemLongClickListener(this);

      // create menu creator
      final SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(final SwipeMenu menu) {

          // create edit item
          SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
          deleteItem.a(getResources().getDrawable(R.drawable.component_selectable_no_border));
          deleteItem.d(dp2px(80));
          deleteItem.a(12);
          deleteItem.setTitle("Edit");
          deleteItem.b(Color.DKGRAY);
          deleteItem.c(R.drawable.ic_action_edit);
          menu.a(deleteItem);

          // create delete item
          deleteItem = new SwipeMenuItem(getApplicationContext());
          deleteItem.a(getResources().getDrawable(R.drawable.component_selectable_no_border));
          deleteItem.d(dp2px(80));
          deleteItem.a(12);
          deleteItem.setTitle("Delete");
          deleteItem.b(Color.DKGRAY);
          deleteItem.c(R.drawable.ic_action_discard);
          menu.a(deleteItem);

        }

      };

      final SwipeMenuListView.OnMenuItemClickListener menuClickListener =
          new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final int position, final SwipeMenu menu, final int index) {

          // position comes from the list, so the item is read through the sectioned adapter, which
          // counts header rows.
          final Category item =
              SelectCategoryActivity.this.categorySectionAdapter.getItem(position);

          // Index 0 runs editCategory and 1 runs deleteCategory; both ignore null and non-custom
          // categories, and other indices do nothing.
          switch (index) {
          case 0:

            editCategory(item);
            break;
          case 1:

            deleteCategory(item);
            break;
          default:
            break;
          }

          return false;
        }

      };

      // set creator
      categoryListView.setMenuCreator(creator);

      // set MenuClicklistener
      categoryListView.setOnMenuItemClickListener(menuClickListener);

    }

    // A non-empty query always forces the list, since only the list is filtered by it; with no
    // query the saved preference chooses.
    boolean useListView = Utils.getBoolean(this, "category.view.type.list", false);
    if (StringUtils.isNotEmpty(query) || useListView) {

      categoryGridHolder.setVisibility(View.GONE);
      categoryListView.setVisibility(View.VISIBLE);

    }
    else {

      categoryGridHolder.setVisibility(View.VISIBLE);
      categoryListView.setVisibility(View.GONE);

    }
  }

  final void editCategory(final Category c) {

    // Only custom categories can be edited; null and other categories are ignored without
    // feedback.
    if (c == null || !c.isCustomized()) {
      return;
    }

    Intent intent = new Intent(context, AddCategoryActivity.class);
    intent.putExtra("cat_type", c.getType());
    intent.putExtra("cat_id", c.getCategoryId());
    intent.putExtra("is_edit", true);
    // onActivityResult takes no action for request 1001, so this screen stays open after an edit.
    startActivityForResult(intent, 1001);

  }

  final void deleteCategory(final Category c) {

    if (c == null || !c.isCustomized()) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Delete Category");
    // Not cancelable, so the dialog closes only through Cancel or Delete.
    builder.setCancelable(false);
    builder.setMessage(Html.fromHtml("Delete category <b>" + c.getName() + "</b>?<br/>"
        + "All transactions of this category will be re-categorized as <b>UNKNOWN</b>.<br/>"
        + "This action cannot be <b>UNDONE</b>."));
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        logEventCancelled("Delete Category");
      }
    });

    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // The dialog is dismissed before DeleteCategoryTask starts; the event is logged as soon as
        // the task is started.
        dialog.dismiss();
        (new DeleteCategoryTask(SelectCategoryActivity.this, c)).execute();

        Bundle bundle = new Bundle();
        bundle.putString("Action", "Done");
        logEvent("Delete Category", bundle);
      }
    });

    AlertDialog alert = builder.create();
    alert.show();

  }

  final int dp2px(int dp) {

    // Converts with the screen density: at density 2.0, 80 dp gives 160 px, and the int cast drops
    // any fraction.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
        .getDisplayMetrics());
  }

  public void addCategory(View view) {

    String slotName = null;
    // A free slot is a category in the custom bucket whose type is still "other"; the first one
    // found gives the id the new category is created under.
    for (Category c : DataCache.getInstance(this).getCategoriesByBucket("custom")) {

      if ("other".equalsIgnoreCase(c.getType())) {
        slotName = c.getCategoryId();
        break;
      }
    }

    if (StringUtils.isNotEmpty(slotName)) {

      Intent intent = new Intent(context, AddCategoryActivity.class);
      // The new category takes this screen's type and the free slot's id.
      intent.putExtra("cat_type", categoryType);
      intent.putExtra("cat_id", slotName);
      // A RESULT_OK for request 1000 makes onActivityResult close this screen too.
      startActivityForResult(intent, 1000);

    }
    else {

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("All Custom Slots Used");
      builder
          .setMessage("You have reached the maximum capacity. Please delete an existing custom category to free a slot and create a new one.");
      // Both buttons only dismiss the dialog and log; they differ in the logged event.
      builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

          dialog.dismiss();

          Bundle bundle = new Bundle();
          bundle.putString("Action", "Show");
          logEvent("Delete Category On Full Slots", bundle);
        }
      });
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          logEventCancelled("Delete Category On Full Slots");
        }
      });
      AlertDialog alert = builder.create();
      alert.show();

    }
  }

  /**
   * Opens the categories that are not in the grid; the one chosen there is added to the grid.
   */
  public void moreCategories(View view) {

    Intent intent = new Intent(context, MoreCategoriesActivity.class);
    intent.putExtra("cat_type", categoryType);
    // Passes this screen's source extra on unchanged.
    intent.putExtra("source", getIntent().getStringExtra("source"));
    startActivityForResult(intent, 1002);
  }

  @Override
  public String getScreenName() {
    return "Select Category";
  }

  @Override
  protected boolean showPinLock() {
    return false;
  }

  @Override
  protected boolean showCategorySearch() {
    return true;
  }

  @Override
  protected boolean showCategoryTypeView() {
    return true;
  }

  @Override
  protected boolean onCategoryTypeViewItemClicked() {

    // The preference holds the current mode; this toggles it, and the new value is written at the
    // end after either branch.
    boolean useListView = Utils.getBoolean(this, "category.view.type.list", false);

    if (useListView) {

      logEvent("Touch Toolbar Category View Grid");

      categoryViewTypeItem.setIcon(R.drawable.ic_view_list_light);

      InputMethodManager imm =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(categorySearchView.getWindowToken(), 0);

      // Clearing and submitting the query goes through the listener set in onCreateOptionsMenu,
      // which reloads; the views are switched directly only when there is no query to clear.
      if (StringUtils.isNotEmpty(query)) {

        query = "";
        categorySearchView.setQuery(query, true);

      }
      else {

        categoryGridHolder.setVisibility(View.VISIBLE);
        categoryListView.setVisibility(View.GONE);
      }

    }
    else {

      logEvent("Touch Toolbar Category View List");

      // Switching to the list needs no reload, since the list already holds the rows for the
      // current query.
      categoryGridHolder.setVisibility(View.GONE);
      categoryListView.setVisibility(View.VISIBLE);

      categoryViewTypeItem.setIcon(R.drawable.ic_view_grid_light);
    }

    Utils.putBoolean(this, "category.view.type.list", !useListView);

    return true;

  }

  @Override
  public boolean isHomeEnabled() {
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {

    boolean retValue = super.onCreateOptionsMenu(menu);

    if (categorySearchView != null) {

      categorySearchView.setQuery(query, false);
      // Both callbacks store the query and reload; text changes are trimmed and null becomes
      // empty, while a submitted query is stored as typed.
      categorySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
          SelectCategoryActivity.this.query = query;
          initializeDataAsync();
          // true marks the submit as handled, so the search view takes no default action for it.
          return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
          SelectCategoryActivity.this.query = StringUtils.isNotEmpty(newText) ? newText.trim() : "";
          initializeDataAsync();
          // false lets the search view run its default handling for the text change.
          return false;
        }

      });
    }

    return retValue;
  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // The parent's adapter is the sectioned one, so position already includes header rows.
    Category item = (Category) parent.getAdapter().getItem(position);

    Bundle bundle = new Bundle();
    bundle.putString("source", getIntent().getStringExtra("source"));
    bundle.putString("Action", "Done");
    bundle.putString("View Type", "List");
    logEvent("Select Category", bundle);

    Intent returnIntent = new Intent();
    returnIntent.putExtra("cat_id", item.getCategoryId());
    setResult(RESULT_OK, returnIntent);
    finish();

  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

    boolean retValue = false;
    Category item = (Category) parent.getAdapter().getItem(position);

    // Only custom categories have swipe actions to point to; returning true consumes the long
    // press, while false leaves it unhandled.
    if (item.isCustomized()) {

      Toast.makeText(getApplicationContext(), "Swipe left to edit/delete", Toast.LENGTH_LONG)
          .show();
      retValue = true;
    }
    return retValue;
  }

  @Override
  public void onBackPressed() {

    // Logged after super returns, so the event is recorded even though the back press has already
    // started closing the screen.
    super.onBackPressed();

    Bundle bundle = new Bundle();
    bundle.putString("source", getIntent().getStringExtra("source"));
    bundle.putString("Action", "Cancelled");
    logEvent("Select Category", bundle);
  }

  private void populateCategoryGrid() {

    // Each type gets its own state from getCategoryListForType, with delete and reorder turned off
    // because the grid is only used for picking.
    CategoryGridState catGridExpense = new CategoryGridState();
    catGridExpense.categories = getCategoryListForType("expense");
    catGridExpense.deleteEnabled = false;
    catGridExpense.reorderEnabled = false;

    CategoryGridState catGridIncome = new CategoryGridState();
    catGridIncome.categories = getCategoryListForType("income");
    catGridIncome.deleteEnabled = false;
    catGridIncome.reorderEnabled = false;

    CategoryGridState catGridtransferIn = new CategoryGridState();
    catGridtransferIn.categories = getCategoryListForType("transfer-in");
    catGridtransferIn.deleteEnabled = false;
    catGridtransferIn.reorderEnabled = false;

    CategoryGridState catGridtransferOut = new CategoryGridState();
    catGridtransferOut.categories = getCategoryListForType("transfer-out");
    catGridtransferOut.deleteEnabled = false;
    catGridtransferOut.reorderEnabled = false;

    gridCategoryTypeConfigMap = new HashMap<String, CategoryGridState>();
    gridCategoryTypeConfigMap.put("expense", catGridExpense);
    gridCategoryTypeConfigMap.put("income", catGridIncome);
    gridCategoryTypeConfigMap.put("transfer-in", catGridtransferIn);
    gridCategoryTypeConfigMap.put("transfer-out", catGridtransferOut);

    gridRenderer = new CategoryGridRenderer(this, categoryGrid, gridCategoryTypeConfigMap);
    // Opens on this screen's type; the states of the other three types stay in the map.
    gridRenderer.setCategoryType(categoryType);
    gridRenderer.refresh();
    gridRenderer.setClickListener(new ClickListener() {

      @Override
      public void onClick() {

        // The renderer holds the tapped category; it is returned the same way as a list pick, only
        // logged with View Type Grid.
        Category selectedCategory = gridRenderer.getSelectedCategory();

        Bundle bundle = new Bundle();
        bundle.putString("source", getIntent().getStringExtra("source"));
        bundle.putString("Action", "Done");
        bundle.putString("View Type", "Grid");
        logEvent("Select Category", bundle);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("cat_id", selectedCategory.getCategoryId());
        setResult(RESULT_OK, returnIntent);
        finish();

      }

    });

  }

  private List<Category> getCategoryListForType(String catType) {

    // The list comes from the cache and is read twice: once for the user-ordered categories, once
    // for the rest.
    List<Category> cats = DataCache.getInstance(this).getCategoriesByType(catType);

    // categories with user preferred order first
    List<Category> orderedCategories = new ArrayList<Category>();
    for (Category cat : cats) {
      // Weights above 0 go first, in the cache's order rather than sorted by weight, and without
      // the weight check below that hides categories.
      if (cat.getUserOrderPriorityWeight() > 0) {
        orderedCategories.add(cat);
      }
    }

    List<Category> bCategories = new ArrayList<Category>();
    List<Category> cCategories = new ArrayList<Category>();
    List<Category> dCategories = new ArrayList<Category>();

    for (Category cat : cats) {
      // skip user preferred order categories which are already in the list
      if (cat.getUserOrderPriorityWeight() > 0) {
        continue;
      }

      if (cat.getOrderPriorityWeight() < -1) {
        continue;
      }

      if (cat.isCustomized()) {
        bCategories.add(cat);
        continue;
      }

      // Categories that are not custom and belong to neither the default nor the extra bucket are
      // left out of the grid.
      if ("default".equalsIgnoreCase(cat.getBucketName())) {
        cCategories.add(cat);
        continue;
      }

      if ("extra".equalsIgnoreCase(cat.getBucketName())) {
        dCategories.add(cat);
        continue;
      }

    }

    // insert in the order: user configured, custom, default, extra
    orderedCategories.addAll(bCategories);
    // Example: A with user weight 2, custom B, C in the default bucket and D in some other bucket
    // give [A, B, C].
    orderedCategories.addAll(cCategories);
    orderedCategories.addAll(dCategories);

    return orderedCategories;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {

    // Results from the edit screen lead to no action here.
    case 1001:

      break;

    case 1000:

      switch (resultCode) {
      case RESULT_OK:
        // Passes the add screen's result data up to this screen's caller unchanged, then closes.
        setResult(RESULT_OK, data);
        finish();
        break;
      default:
        break;
      }

      break;

    case 1002:

      if (resultCode == RESULT_OK) {
        // The id chosen in MoreCategoriesActivity is added to the grid; other result codes change
        // nothing.
        gridRenderer.addCategory(data.getStringExtra("cat_id"));
      }
      break;

    default:
      break;
    }
  }

}
