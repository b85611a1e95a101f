/*
 * Backs up the app's SQLite database, and optionally its photos, to a Google Drive folder named
 * FOLDERNAME, or restores them from it. onCreate opens the account picker at once. Once an account
 * is chosen, onActivityResult builds the Drive client into the static mService and starts
 * saveFileToDrive when mode is 1, or downloadFile for any other mode. Each of these runs on its
 * own thread. Every path ends the activity with an "action" extra for the caller: 100 for an
 * upload, 1 or 0 for a restore, -2 when Drive authorization is needed, and -1 on error.
 */
package jp.melvono.hiron.StampCalendar;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.melvono.hiron.StampCalendar.database.Measure;
import jp.melvono.hiron.StampCalendar.database.MeasureDataSource;
import jp.melvono.hiron.StampCalendar.database.MySQLiteHelper;
import jp.melvono.hiron.StampCalendar.database.Plan;
import jp.melvono.hiron.StampCalendar.database.PlanDataSource;
import jp.melvono.hiron.StampCalendar.database.Type;
import jp.melvono.hiron.StampCalendar.database.TypeDataSource;
import jp.melvono.hiron.StampCalendar.util.DBCopy;
import jp.melvono.hiron.StampCalendar.util.MyAdMob;
import jp.melvono.hiron.StampCalendar.util.MyPref;
import jp.melvono.hiron.StampCalendar.util.MyStrage;

public class GoogleDriveActivity extends Activity {
	private GoogleAccountCredential mCredential;
	/**
	 * Static, and assigned only in onActivityResult after an account is chosen. Both worker
	 * threads read it, so downloadFile and saveFileToDrive must run only after getDriveService has
	 * set it.
	 */
	private static Drive mService;
	private Context mContext;
	/**
	 * Read from the "mode" extra and -1 when that extra is absent. onActivityResult uploads only
	 * for 1 and downloads for every other value, including -1.
	 */
	private int mode = 0;//write:read = 1:2
	/**
	 * From the "backup_image" extra: when true, an upload also sends photos and a restore also
	 * fetches the photo folder.
	 */
	private Boolean backup_image = false;
	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;
	static final int RESULT_STORE_FILE = 4;
	private static Uri mFileUri;
	/**
	 * Drive title of the database copy, and the name of the temporary cache file during a restore.
	 */
	static final String FILENAME = "jp.melvono.hiron.StampCalendar.db";
	/**
	 * The top-level Drive folder is matched by this exact title; uploads create it under this
	 * title when it is missing.
	 */
	static final String FOLDERNAME = "AndroidBackup";
	MyStrage my_strage;
	MyAdMob myAdMob = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googledrive);
		
		List<String> scopes = new ArrayList<String>();
		scopes.add(DriveScopes.DRIVE_FILE);
		scopes.add(DriveScopes.DRIVE_APPDATA);
		mCredential = GoogleAccountCredential.usingOAuth2(this, scopes);
		// The picker result is delivered only after onCreate returns, so mode and backup_image are
		// already read from the intent when onActivityResult uses them.
		startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
		mContext = this.getApplicationContext();

		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", -1);
		if(mode == 2){
			setTitle("Google Drive 読み出し中");
		}
		backup_image = intent.getBooleanExtra("backup_image", false);  
		
		my_strage = new MyStrage();
		my_strage.getMount_sd();
		my_strage.getExStorage();
		//AdMobのおまじない
      myAdMob = new MyAdMob();
      myAdMob.show_admob(this,(LinearLayout) findViewById(R.id.AdMob));
	}
	@Override
	public void onDestroy() {
	      if(myAdMob != null)
	          myAdMob.destroy();
	      super.onDestroy();
	}
	
	/**
	 * Set once a database file has been restored. A later file with the same title reaches the
	 * break below and ends the scan of that folder, so at most one database copy is applied.
	 */
	private Boolean done_sw = false;
	/**
	 * Lists the children of the Drive root and opens each folder titled FOLDERNAME. In it, the
	 * FILENAME file is restored into the database, and when backup_image is set, each image in the
	 * APP_NAME subfolder is saved locally if it is not there yet. Runs on a new thread and
	 * finishes the activity with the resulting action.
	 */
	private void downloadFile(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream content = null;
				int action = -1;
				try {
					// A ChildReference carries only an id, so the root id comes from About and
					// each child needs its own files().get call to read its title.
					Drive.About.Get get = mService.about().get();
					About about = get.execute();
					// 最上位のフォルダを取得
					Drive.Children.List children_list = mService.children()
							.list(about.getRootFolderId());
					List<ChildReference> folder_id = children_list
							.execute().getItems();
					for (ChildReference id : folder_id) {
						File folder_file = mService.files()
								.get(id.getId()).execute();
						// フォルダ名がAndroidBackupだったら
						if (FOLDERNAME.equals(folder_file.getTitle())) {
							// ****** AndroidBackup内の処理 ******
							// AndroidBackupフォルダの中身を取得
							children_list = mService.children()
									.list(folder_file.getId());
							List<ChildReference> file_id = children_list
									.execute().getItems();
							for (ChildReference child : file_id) {
								// backupファイル名一覧を取得
								File file = mService.files()
										.get(child.getId()).execute();

								//データファイル処理
								if (FILENAME.equals(file.getTitle())) {
									// 読み込み済み・失敗時はこのフォルダの処理を終える
									if(done_sw){
										break;
									}
									// Streams the file body from its download URL. The finally
									// block below closes it whether or not storing succeeds.
									content = mService.getRequestFactory()
											.buildGetRequest(
													new GenericUrl(file
													.getDownloadUrl())).execute()
													.getContent();
									try {
										java.io.File db_sd = new java.io.File(getCacheDir(), FILENAME);
										// The download goes to a cache file first and replaces the
										// app's database (DBCopy.toDB) only when it is complete. On
										// failure storeFile has already deleted the partial file
										// and the database stays as it was.
										if (storeFile(db_sd, content)) {
											new DBCopy().toDB(GoogleDriveActivity.this, db_sd);
											db_sd.delete();
											action = 1;
											done_sw = true;
										} else {
											errorFinish();
										}
									} catch (Exception e0) {
										errorFinish();
									} finally {
										content.close();
									}
									// If the database restore failed, errorFinish has already run,
									// so no more files in this folder are processed.
									if(!done_sw){
										break;
									}
								}else if(BackupActivity.APP_NAME.equals(file.getTitle()) && backup_image){
									//画像フォルダ処理
									Drive.Children.List children_list_image = mService.children()
											.list(file.getId());
									List<ChildReference> file_id_image = children_list_image
											.execute().getItems();
									for (ChildReference child_image : file_id_image) {
										file = mService.files().get(child_image.getId()).execute();
										String file_name = file.getTitle();
										// Titles shorter than 8 characters are skipped without
										// download; for example, "a.jpg" (5 characters) is never
										// fetched.
										if(file_name.length() >= 8){
											// uploadImage stores the backup name as the title and
											// the original local path as the description. When the
											// title holds a URI instead, the description gives the
											// name.
											if(file_name.startsWith("content://") || file_name.startsWith("file://")){
												//タイトルがURIのときは、説明からファイル名を取得し直す
												file_name = file.getDescription();
											}
											//保存先はファイル名部分のみで決める
											file_name = new java.io.File(file_name).getName();
											// Names that are empty or ".." name no file, so they
											// are skipped.
											if(file_name.length() == 0 || "..".equals(file_name)){
												continue;
											}
											//ファイルが存在しなければ、ダウンロードする
											String photo_path = my_strage.pathCheck(file_name,true);
											java.io.File photo_sd = new java.io.File(photo_path);
											// Existing local photos are never overwritten; only
											// missing ones are downloaded.
											if (!photo_sd.exists()) {
												HttpResponse resp = mService.getRequestFactory()
														.buildGetRequest(new GenericUrl(file.getDownloadUrl()))
														.execute();
												// A missing response counts as a failure and stops
												// the image loop.
												if (resp == null) {
													errorFinish();
													break;
												}
												content = resp.getContent();
												try {
													if (storeFile(photo_sd, content)) {
														// メディアスキャンに登録する
														MediaScannerConnection.scanFile(GoogleDriveActivity.this.getApplicationContext(),
																new String[] {photo_path},
																new String[] {file.getMimeType()},
																null
														);
													} else {
														errorFinish();
														break;
													}
												}catch (Exception e) {
													errorFinish();
													break;
												} finally {
													content.close();
												}
											}else{
												// Records that this folder held a photo already
												// present on the device. The action finally reported
												// is whichever assignment ran last, so a later photo
												// can turn a 1 into 0.
												action = 0;
											}
										}
									}
								}
							}// end for(fileをとってくるループ)
							// Still -1 after a matching folder means no database was restored and
							// no existing photo was seen there, so the restore ends as an error.
							if (action == -1) {
								errorFinish();
								break;
							}
						}
					}// end for(最上位のfileをとってくるループ)
				} catch (UserRecoverableAuthIOException e) {
					try {
						startActivityForResult(e.getIntent(),
								REQUEST_AUTHORIZATION);
						action = -2;
					} catch (Exception e0) {
						errorFinish();
					}
				} catch (IOException e) {
					errorFinish();
				} catch (Exception e1) {
					errorFinish();
				}

				// Built after the loops, so it reports the last value of action even when no
				// FOLDERNAME folder existed (then -1).
				Intent data = new Intent();
				data.putExtra("action", action);
				setResult(RESULT_OK, data);
				finish();
			}
		}).start();
	}

	/**
	 * Reports -1 to the caller and finishes the activity. It does not stop the calling thread,
	 * which is why callers break or return right after it.
	 */
	private void errorFinish() {
		Intent data = new Intent();
		data.putExtra("action", -1);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Copies the stream into file in 1024-byte chunks. On any read, write or open failure it
	 * deletes the partial file and returns false. It never closes content; callers close it.
	 */
	private Boolean storeFile(java.io.File file, InputStream content) {
		OutputStream out;
		try {
			// A failure to open the file is caught by the outer IOException handler, which also
			// removes any created file.
			out = new FileOutputStream(file);
			try {
				try {
					byte[] buf = new byte[1024];
					int len;
					while ((len = content.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
				} finally {
					// Closed in finally so the handle is released before a failed file is deleted.
					out.close();
				}
			} catch (Exception e) {
				if (file.exists()) {
					file.delete();
				}
				return false;
			}
		} catch (IOException e) {
			if (file.exists()) {
				file.delete();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			// A cancelled picker, or a result with no extras, finishes at once with action -1.
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					mCredential.setSelectedAccountName(accountName);
					mService = getDriveService(mCredential);
					if(mode == 1){
						saveFileToDrive();
					}else {
						downloadFile();
					}
				}
			} else {
				Intent data_error = new Intent();
				data_error.putExtra("action", -1);
				setResult(RESULT_OK, data_error);
				finish();
			}
			break;
			case REQUEST_AUTHORIZATION:
				// When the user declines consent, the account picker opens again. An approval does
				// nothing further here.
				if (resultCode != RESULT_OK) {
					startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
				}
				break;
		}
	}

	/**
	 * Uses the root URL from MyPref instead of the library default, so every Drive call in this
	 * class goes to that endpoint.
	 */
	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
		.setRootUrl(MyPref.getDriveUrl(this))
		.build();
	}

	/**
	 * Uploads the database into the FOLDERNAME folder, creating the folder if none exists, then
	 * optionally uploads photos into a new APP_NAME subfolder. Earlier copies are deleted only
	 * after all of this succeeds. Runs on a new thread; success finishes with action 100.
	 */
	private void saveFileToDrive() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mFileUri = Uri.fromFile(new java.io.File(getDatabaseFilePath()));
					// File's binary content
					ContentResolver cr = getContentResolver();
					java.io.File fileContent = new java.io.File(mFileUri.getPath());
					// The MIME type comes from the ContentResolver for the file URI and is also
					// set on the Drive metadata below.
					FileContent mediaContent = new FileContent(cr.getType(mFileUri), fileContent);
					String folderId = null;
					List<String> oldBackup = new ArrayList<String>();

					// File's metadata.
					File body = new File();
					body.setTitle(FILENAME);
					//AndroidBackupフォルダを作る
					try {
						//すでにフォルダがあるか検索
						Drive.About.Get get = mService.about().get();
						About about = get.execute();
						// 最上位のフォルダを取得
						Drive.Children.List children_list = mService.children()
								.list(about.getRootFolderId());
						List<ChildReference> folder_id = children_list.execute().getItems();
						for (ChildReference id : folder_id) {
							File folder_file = mService.files().get(id.getId()).execute();
							// フォルダ名がAndroidBackupだったら
							if (FOLDERNAME.equals(folder_file.getTitle())) {
								//フォルダが見つかったので既存ファイルを削除
								folderId = folder_file.getId();
								// AndroidBackupフォルダの中身を取得
								children_list = mService.children().list(folderId);
								List<ChildReference> file_id = children_list.execute().getItems();
								// Earlier database copies and image folders are noted here and
								// deleted once the new backup is in, so the folder keeps a single
								// backup and a failed upload keeps the previous one.
								for (ChildReference child : file_id) {
									// backupファイル名一覧を取得
									File file = mService.files().get(child.getId()).execute();
									if (FILENAME.equals(file.getTitle())) {
										oldBackup.add(file.getId());
									}
									if (BackupActivity.APP_NAME.equals(file.getTitle())) {
										oldBackup.add(file.getId());
									}
								}
								// Only the first folder titled FOLDERNAME is used and cleaned; any
								// others are left alone.
								break;
							}
						}
					} catch (UserRecoverableAuthIOException e1) {
						// Rethrown so the outer handler can start authorization. Any other
						// IOException during the search ends with an error before anything is
						// uploaded.
						throw e1;
					} catch (IOException e1) {
						errorFinish();
						return;
					}
					if(folderId == null){
						//まだ作っていないので、フォルダを作る
						File folder_body = new File();
						folder_body.setTitle(FOLDERNAME);
						folder_body.setDescription("Android Backup Data");
						folder_body.setMimeType("application/vnd.google-apps.folder");
						// The new folder has no parent set, and its id becomes the parent of the
						// database upload.
						folderId = mService.files().insert(folder_body).execute().getId();
					}
					body.setParents(Arrays.asList(new ParentReference().setId(folderId)));
					body.setMimeType(cr.getType(mFileUri));
					File file = mService.files().insert(body, mediaContent).execute();
					//for image
					if(backup_image){
						File folder_body_image = new File();
						folder_body_image.setTitle(BackupActivity.APP_NAME);
						folder_body_image.setDescription(android.os.Build.MODEL);
						folder_body_image.setMimeType("application/vnd.google-apps.folder");
						folder_body_image.setParents(Arrays.asList(new ParentReference().setId(folderId)));
						String folderId_image = mService.files().insert(folder_body_image).execute().getId();
						// Returns before the deletion loop, so a failed photo upload leaves the
						// earlier backups in place next to the new database copy.
						if(!uploadPhoto(mContext,folderId_image)){
							errorFinish();
							return;
						}
					}
					// Old copies are removed only now, after the new database and photos are
					// stored.
					for (String id : oldBackup) {
						mService.files().delete(id).execute();
					}
					if (file != null) {
						Intent data = new Intent();
						data.putExtra("action", 100);
						setResult(RESULT_OK, data);
						finish();
					}
				} catch (UserRecoverableAuthIOException e) {
					// Opens the consent screen, then reports -2 and closes this activity.
					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					Intent data = new Intent();
					data.putExtra("action", -2);
					setResult(RESULT_OK, data);
					finish();
				} catch (IOException e) {
					errorFinish();
				}
			}
		});
		t.start();
	}
    /**
     * Reads every Plan, Measure and Type record and uploads the photo of each record with a
     * non-empty backup photo name. Plans and Types whose getImage() is above -1 are skipped. Each
     * upload is tried twice; a second failure makes the method return false without going on.
     */
    private Boolean uploadPhoto(Context context, String folderId){
      //Plan
      Drive.Files drivefile = mService.files();
      PlanDataSource datasource = new PlanDataSource(context);
      datasource.open();
      List<Plan> Plans = datasource.getAllPlans();
      datasource.close();
      for(int i = 0; i < Plans.size(); i++){
         Plan plan = Plans.get(i);
         if(plan.getImage() > -1) continue;
         if(plan.getBackupPhoto() != null && plan.getBackupPhoto().length() > 0){
            if(!uploadImage(plan.getImagePath(),plan.getBackupPhoto(),drivefile,folderId)){
               if(!uploadImage(plan.getImagePath(),plan.getBackupPhoto(),drivefile,folderId)){
                  return false;
               }
            }
         }
      }
      //MeasureData
      MeasureDataSource Msource = new MeasureDataSource(context);
      Msource.open();
      List<Measure> Measures = Msource.getAllData();
      Msource.close();
      for(int i = 0; i < Measures.size(); i++){
         Measure measure = Measures.get(i);
         if(measure.getBackupPhoto() != null && measure.getBackupPhoto().length() > 0){
            if(!uploadImage(measure.getPhoto(),measure.getBackupPhoto(),drivefile,folderId)){
               if(!uploadImage(measure.getPhoto(),measure.getBackupPhoto(),drivefile,folderId)){
                  return false;
               }
            }
         }
      }
      //Type
      TypeDataSource Tsource = new TypeDataSource(context);
      Tsource.open();
      List<Type> Types = Tsource.getAllData();
      Tsource.close();
      for(int i = 0; i < Types.size(); i++){
         Type type = Types.get(i);
         if(type.getImage() > -1) continue;
         if(type.getBackupPhoto() != null && type.getBackupPhoto().length() > 0){
            if(!uploadImage(type.getImagePath(),type.getBackupPhoto(),drivefile,folderId)){
               if(!uploadImage(type.getImagePath(),type.getBackupPhoto(),drivefile,folderId)){
                  return false;
               }
            }
         }
      }
      return true;
    }

    /**
     * Uploads one image into folderId, titled with backupPhoto and described with photo;
     * downloadFile reads this pair back to choose the local name. The MIME type is guessed from
     * the photo's file name and is null for an unknown extension. Any exception gives false.
     */
    private Boolean uploadImage(String photo, String backupPhoto, Drive.Files drivefile, String folderId){
       File body = new File();
       body.setTitle(backupPhoto);
       body.setDescription(photo);
       String mimeType = URLConnection.guessContentTypeFromName(photo);
       body.setMimeType(mimeType);
       try{
           body.setParents(Arrays.asList(new ParentReference().setId(folderId)));  
          String path = photo;
          // The file is looked up first through pathCheck on the backup name, and if absent
          // through MyStrage.getBackupPath.
          if(backupPhoto.length() > 0){
             path = my_strage.pathCheck(backupPhoto, false);
          }
          java.io.File fileContent = new java.io.File(path);
          if( !fileContent.exists()){
             path = new MyStrage().getBackupPath(backupPhoto);
             fileContent = new java.io.File(path);
          }
          // 画像が無いときはアップロードせずに成功扱いとする
          if(fileContent.exists()){
              FileContent mediaContent = new FileContent(mimeType, fileContent);
              File file = drivefile.insert(body, mediaContent).execute();
              if(file == null){
                  return false;
              }
          }
       } catch (Exception e) {
          return false;
       }
       return true;
    }

    /**
     * The app's database file, which a backup uploads. A restore replaces the same file through
     * DBCopy.toDB.
     */
    public String getDatabaseFilePath() {
       return this.getDatabasePath(MySQLiteHelper.DATABASE_NAME).getAbsolutePath();
    }

}
