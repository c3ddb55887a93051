/*
 * Lets the user build or edit a group of contacts with an optional square group picture, then
 * hands everything to SaveGroupTask. onCreate reads from the intent extras whether the group is
 * new and what its id is. initializeData loads an existing group's name and members from the
 * database, and initializeView fills the name field, member rows and picture from that state.
 * Picking a contact adds both a member row and an entry in contacts, and the row's remove button
 * undoes both, so the list and the shown rows stay in step. Picture results flow through
 * onActivityResult to a crop step, then to a downscaled JPEG named after groupId.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.soundcloud.android.crop.Crop;
import com.branevex.Utils;
import com.branevex.adapters.ContactSearchAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.fragments.ContactPickerCallback;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManager;
import com.branevex.tasks.SaveGroupTask;
import com.branevex.utils.AppStorage;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends BaseActivity implements ContactPickerCallback {

	
	TextView myInitial;
	EditText groupName;
	AutoCompleteTextView searchBx;
	LinearLayout youLayout;
	LinearLayout membersContainer;
	TextView msgText;
	ProgressBar progress;
	
	
	/**
	 * True when creating a group; it is read from the extras with true as the default when the key
	 * is missing.
	 */
	boolean newGroup;
	
	/**
	 * Chosen members other than the user. It starts as an empty list so the size check in
	 * onSaveMenuItemClicked works before anything is added.
	 */
	List<ContactType> contacts = new ArrayList<ContactType>();
	private SplitGroup splitGroup;
	
	/**
	 * Key of the group record and base name of its picture file.
	 */
	String groupId;
	
	/**
	 * Name loaded from the stored group, used only to fill the name field when editing.
	 */
	String groupNaam;
	
	LinearLayout groupPictureLayout;
	ImageView groupPic;
	
	/**
	 * Set once a picture result arrives, and passed on to SaveGroupTask.
	 */
	boolean newGroupProfilePictureSet;
	
	/**
	 * Set when members are added or removed; it makes onBackPressed ask before leaving.
	 */
	boolean needsSaving;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		youLayout = (LinearLayout)findViewById(R.id.youLayout);
		groupName =  (EditText) findViewById(R.id.groupName);
		LayerDrawable bg = (LayerDrawable)youLayout.getBackground();
		Utils.prepareIconBackground(bg, R.drawable.circle_dynamic_color, getResources().getColor(R.color.branevex_accent_color2));
		
		searchBx = (AutoCompleteTextView) findViewById(R.id.searchBx);
		
		ContactSearchAdapter adapter = new ContactSearchAdapter(this, this, false);
		searchBx.setAdapter(adapter);
		
		membersContainer = (LinearLayout) findViewById(R.id.membersContainer);
		
		msgText = (TextView) findViewById(R.id.msgText);
		myInitial = (TextView)findViewById(R.id.myInitial);
		progress =(ProgressBar) findViewById(R.id.msgProgressBar);
		
		newGroup = getIntent().getExtras().getBoolean("PROPERTY_NEW_GROUP_CREATION", true);
        groupId = getIntent().getExtras().getString("PROPERTY_SPLIT_GROUP_ID", null);
		
		groupPictureLayout = (LinearLayout) findViewById(R.id.groupPictureLayout);
		groupPic = (ImageView) findViewById(R.id.groupPic);
		
		if (newGroup){
			// A new group's id joins the current user's id with the current time in milliseconds,
			// so creations at different instants get different ids.
			groupId = getCurrentUser().getId() + System.currentTimeMillis();
		}
		
		// Shows the first letter of the user's first name upper-cased, e.g. a name starting with
		// "k" shows "K"; an empty name shows "U".
		if (StringUtils.isNotEmpty(getCurrentUser().getFirstName())){
			myInitial.setText(getCurrentUser().getFirstName().substring(0, 1).toUpperCase());			
		} else {
			myInitial.setText("U");
		}
		
		groupPictureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Crop.a(CreateGroupActivity.this, getCaptureCameraImageFile(storage, groupId));
			}
		});
	}
	
	
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.create_group);		
	}

	@Override
	public boolean isDeleteEnabled() {
		return false;
	}

	public static final int REQUEST_GROUP_PIC_ATTACHMENTS = 15;
	
	@Override
	public boolean isSaveEnabled() {
		return true;
	}

	@Override
	protected void initializeData() {
		// Only an existing group with an id is loaded; a new group keeps the empty contacts list.
		if (!newGroup && StringUtils.isNotEmpty(groupId)){
			try{
				ContactDao cDao = DaoFactory.getContactDao(getConnection());
				SplitGroupDao sgDao = DaoFactory.getSplitGroupDao(getConnection());
				SplitGroupMemberDao sgmDao = DaoFactory.getSplitGroupMemberDao(getConnection());
				
				// The user's own contact; its phone number is used to leave the user out of the
				// member list.
				Contact meContact = cDao.getFirstMeContact();
				
				splitGroup = sgDao.queryForId(groupId);
				groupNaam = splitGroup.getGroupName();
				
				// Members are matched to contacts by phone number, which is the contact table's
				// id; when the group has no members, contacts is left as it was.
				List<SplitGroupMember> members = sgmDao.getBySplitGroupId(groupId);
				if (members != null && members.size() > 0){
					contacts = new ArrayList<ContactType>();
					for (SplitGroupMember m: members){
						if (!m.getPhoneNumber().equals(meContact.getPhoneNumber())){
							Contact c = cDao.queryForId(m.getPhoneNumber());
						
							contacts.add(c);
						}
					}
				}
			}catch(SQLException e){
				// On a database error the activity logs it and closes instead of showing a
				// half-loaded group.
				Log.e("WhizLib", "", e);
				finish();
			}
		}
	}

	/**
	 * Builds the one path used for the camera target, the compressed output and the shown picture:
	 * groupId plus ".jpg" inside the split_group_pics storage folder. Returns null when that
	 * folder can't be obtained.
	 */
	public static Uri getCaptureCameraImageFile(AppStorage storage, String groupId) {
		File groupPicStorageDir = storage.getStorageDir("split_group_pics", false);
		
		Uri imageUri = null;
		if (groupPicStorageDir != null){
			StringBuilder filenameBuilder = new StringBuilder();
			filenameBuilder.append(groupId).append(".jpg");
			imageUri = Uri.fromFile(new File(groupPicStorageDir, filenameBuilder.toString()));
		}
		return imageUri;
	}

	private void beginCrop(Uri source) {
        // Each crop writes to the same fixed file named cropped in the cache folder, replacing the
        // previous one.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        new Crop(source).output(outputUri).asSquare().start(this);
    }
	
	/**
	 * On success the cropped image is downscaled into the group's picture file and that file is
	 * shown; result code 404 shows the crop error as a toast; any other code is ignored.
	 */
	private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
        	Uri resultUri = Crop.getOutput(result);
            compressCameraCapturedImage(resultUri.getPath());
            groupPic.setImageURI(getCaptureCameraImageFile(storage, groupId));
        } else if (resultCode == 404) {
            // cropping failed
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Every result, whatever its request code, first refreshes the passcode lock time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		((PasscodeManager) PasscodeLockManager.getInstance().getPasscodeManager()).refreshLockTime();
		// 9162: picture picked or captured, 6709: cropping finished
		if (requestCode == 9162 && resultCode == RESULT_OK) {
            newGroupProfilePictureSet = true;
            
            // A result with data carries the chosen image's Uri; without data the image is taken
            // from the group's camera file, so that file is cropped.
            if (result != null) {
            	beginCrop(result.getData());
            } else {
            	beginCrop(getCaptureCameraImageFile(storage, groupId));
            }
        } else if (requestCode == 6709) {
        	// The flag is set for any crop result, including a failed or cancelled one.
        	newGroupProfilePictureSet = true;
            handleCrop(resultCode, result);
        }
    }
	
	/**
	 * Downscales the image at path and writes it as JPEG at quality 50 over the group's picture
	 * file; an exception while writing is logged and not rethrown.
	 */
	private void compressCameraCapturedImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		 
		// this will populate and provide us options of image without actually loading it to memory
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(path, options);
		
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		
		// Sample size is how many times 600 pixels fits in the shorter fit of both sides: a
		// 2400x1800 image gives min(4, 3) = 3. Images under 600 pixels on a side give 0, which the
		// decoder treats as no downscaling.
		int sampleSize = Math.min(imageWidth / 600, imageHeight / 600);
		
		// now reset properties of options 
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize; 
		options.inPurgeable = true;
				
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		
		// A file that can't be decoded gives null, and then nothing is written.
		if (bitmap != null) {
			// re-encode as JPEG at quality 50
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			InputStream in = new ByteArrayInputStream(bos.toByteArray());
			
			try {
				AppStorage storage = new AppStorage(context);
				File groupPicStorageDir = storage.getStorageDir("split_group_pics", false);
				if (groupPicStorageDir != null){
					// Writes to the same file that getCaptureCameraImageFile names, so the group
					// keeps a single picture.
					FileOutputStream fout = new FileOutputStream(new File(groupPicStorageDir, groupId+".jpg"));
					try {
						byte[] buffer = new byte[4096];
						int size;
						while ((size = in.read(buffer)) > 0) {
							fout.write(buffer, 0, size);
						}
					} finally {
						fout.close();
					}
				}
			} catch (Exception e) {
				Log.e("WhizLib", "error when compressing image", e);
			}
		}
	}
	
	@Override
	public void initializeView() {
		// Member rows are rebuilt only when editing a loaded group; removeAllViews first keeps a
		// repeated call from doubling the rows.
		if (!newGroup && StringUtils.isNotEmpty(groupNaam)){
			if (contacts != null){
				groupName.setText(groupNaam);
				membersContainer.removeAllViews();
				
				for (ContactType contact: contacts){
					createAndAddViewToMembersContainer(contact);
				}
			}
		}
		
		// For new and existing groups alike, a picture file already present at the group's path is
		// shown.
		Uri imageUri = getCaptureCameraImageFile(storage, groupId);
		File imageFile = imageUri != null ? new File(imageUri.getPath()) : null;
		
		if (imageFile != null && imageFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			
			groupPic.setImageBitmap(bitmap);
		}
	}
	
	@Override
	protected boolean onSaveMenuItemClicked() {
		Utils.hideKeyboard(CreateGroupActivity.this, groupName.getWindowToken());
		String name = groupName.getText().toString();
		// Checks run in order: a name is present, at least one member exists, and for a new group
		// no group has that name yet. Each failure shows an alert and returns false without
		// saving.
		if (StringUtils.isEmpty(name)){
			new AlertDialog.Builder(this)
		    .setTitle("Alert")
		    .setMessage(getResources().getString(R.string.alert_enter_group_name))
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        @Override
				public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }
		    }).show()	;
			
			groupName.requestFocus();
			return false;
		} else if (contacts.size() == 0){
			new AlertDialog.Builder(this)
		    .setTitle("Alert")
		    .setMessage(getResources().getString(R.string.alert_add_a_contact))
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        @Override
				public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }
		    }).show()	;
			searchBx.requestFocus();
			return false;
		} else {
			
			if (newGroup){
				try{
					SplitGroupDao sgDao = DaoFactory.getSplitGroupDao(getConnection());
					SplitGroup group = sgDao.getByGroupName(name);
					if (group != null){
						new AlertDialog.Builder(this)
					    .setTitle("Alert")
					    .setMessage(getResources().getString(R.string.alert_group_name_already_present))
					    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					        @Override
							public void onClick(DialogInterface dialog, int which) {
					            dialog.dismiss();
					        }
					    }).show()	;
						return false;
					}
				}catch(SQLException e){
					Log.e("WhizLib", "", e);
				}
			}
			
			// The task gets the member list itself, the id and the picture flag; it is started
			// with execute and true is returned right after.
			SaveGroupTask saveGroupTask = new SaveGroupTask(this, getConnection(), msgText, progress, newGroup, name, contacts, groupId, newGroupProfilePictureSet);
	        saveGroupTask.execute();
		}
		return true;
	}

	@Override
	public void contactSelected(ContactType contact) {
		// Duplicates are rejected only for new groups, using the list's equals-based contains;
		// when editing, the same contact can be added again.
		if (newGroup){
			// check if this contact already exists in the contacts.. if yes show an alert and return
			
			if (contacts.contains(contact)){
				// show an alert and return
				new AlertDialog.Builder(this)
			    .setTitle("Alert")
			    .setMessage(getResources().getString(R.string.alert_contact_already_present))
			    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			        }
			    }).show()	;
				return;
			}
		}
		
		createAndAddViewToMembersContainer(contact);
		
		contacts.add(contact);		
		
		Utils.hideKeyboard(CreateGroupActivity.this, searchBx.getWindowToken());
		needsSaving = true;
		
	}
	
	/**
	 * Adds one member row with the contact's picture (a silhouette at size 32 when absent) and
	 * name; the contact must be a Contact, as it is cast. The row's remove button drops both the
	 * row and that same contact object from contacts.
	 */
	private void createAndAddViewToMembersContainer(final ContactType contact){
		final View view = getLayoutInflater().inflate(R.layout.create_group_new_member, membersContainer, false);
		
		ImageView profilePicImageView = (ImageView) view.findViewById(R.id.profilePic);
		ContactUtils.setContactImage(CreateGroupActivity.this, profilePicImageView
        		, ((Contact)contact).getProfilePicture()
        		, R.drawable.ic_split_silhoutte, 32);
		
		TextView memberName = (TextView) view.findViewById(R.id.memberName);
		memberName.setText(((Contact)contact).getName());
		
		ImageView removeBtn = (ImageView) view.findViewById(R.id.removeBtn);
		removeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				membersContainer.removeView(view);
				contacts.remove(contact);
				needsSaving = true;
			}
		});
		
		// Clears the search box so the next search starts empty.
		searchBx.setText("");
		
		membersContainer.addView(view);		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		
 		// With unsaved member changes, Ok discards them and closes, Cancel keeps the screen;
 		// otherwise the activity closes at once.
 		if (needsSaving)
 		{
 			new AlertDialog.Builder(this)
 			.setTitle("Alert")
 			.setMessage(getResources().getString(R.string.alert_unsaved_changes))
 			.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {	 				
 				@Override
				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 					CreateGroupActivity.this.finish();
 				}
 			})
 			.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {

 				@Override
				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 				}
 			})
 			.show();	
 		} else {
 			finish();
 		}
	}
}
