/*
 * Lets Robolectric tests reach files through the document picker's Uris by serving plain files as
 * documents, each document id being the file's absolute path. register() installs the provider
 * under AUTHORITY. treeUri and documentUri turn a File into the Uri a picker would return. The
 * query, create and open callbacks each map an id straight back to a File. Query results are
 * MatrixCursor rows filled by row(), using the caller's projection or COLUMNS when the projection
 * is null.
 */
package jp.melvono.hiron.StampCalendar;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Stands in for the host's storage provider behind the system document picker: the documents are
 * the files under one folder, a document's id is its path.
 */
public class TestDocumentsProvider extends DocumentsProvider {
	static final String AUTHORITY = "test.documents";
	/**
	 * Default projection when a caller passes null; row() adds values by column name, so
	 * MatrixCursor.RowBuilder skips any of these columns that a narrower projection leaves out.
	 */
	private static final String[] COLUMNS = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
			Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS };

	/** Registers the provider with Robolectric; the picker's results are these Uris. */
	static void register() {
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		// DocumentsProvider refuses a ProviderInfo at attach time unless it is exported, grants
		// Uri permissions and requires MANAGE_DOCUMENTS for both reading and writing, so these
		// four settings are all needed.
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
		info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info);
	}

	/**
	 * The directory's absolute path becomes the tree's root document id, so child ids built from
	 * it are absolute paths too.
	 */
	static Uri treeUri(File dir) {
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.getAbsolutePath());
	}

	static Uri documentUri(File file) {
		return DocumentsContract.buildDocumentUri(AUTHORITY, file.getAbsolutePath());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor queryRoots(String[] projection) {
		// Lists no roots at all; tests reach documents only through the Uris built by treeUri and
		// documentUri.
		return new MatrixCursor(new String[] { DocumentsContract.Root.COLUMN_ROOT_ID });
	}

	@Override
	public Cursor queryDocument(String documentId, String[] projection) {
		MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
		row(c, new File(documentId));
		return c;
	}

	@Override
	public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
		// Children come in the order listFiles returns them; sortOrder is ignored.
		for (File f : new File(parentDocumentId).listFiles()) row(c, f);
		return c;
	}

	private static void row(MatrixCursor c, File f) {
		MatrixCursor.RowBuilder row = c.newRow();
		row.add(Document.COLUMN_DOCUMENT_ID, f.getAbsolutePath());
		row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
		// Directories advertise FLAG_DIR_SUPPORTS_CREATE so callers can create files inside them,
		// while plain files get a generic binary type and are marked writable.
		row.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
		row.add(Document.COLUMN_SIZE, f.length());
		row.add(Document.COLUMN_FLAGS, f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
	}

	@Override
	public boolean isChildDocument(String parentDocumentId, String documentId) {
		// The "/" is appended so that a sibling sharing a prefix is not matched, e.g. "/a/bc" is
		// not under "/a/b". Any depth below the parent counts.
		return documentId.startsWith(parentDocumentId + "/");
	}

	@Override
	public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
		// The display name is used as the file name unchanged and mimeType is ignored; an existing
		// file is an error instead of a renamed copy.
		File f = new File(parentDocumentId, displayName);
		try {
			if (!f.createNewFile()) throw new FileNotFoundException(f + " exists");
		} catch (IOException e) {
			// The overridden signature allows only FileNotFoundException, so the I/O failure is
			// rethrown with its message.
			throw new FileNotFoundException(e.getMessage());
		}
		return f.getAbsolutePath();
	}

	@Override
	public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
		// parseMode turns the picker's mode string, such as "r" or "rw", into the open flags.
		return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.parseMode(mode));
	}
}
