/*
 * Parses a sync's JSON and upserts its categories and documents inside one transaction. It then
 * deletes every row whose id this sync did not bring, and notifies observers once after commit. A
 * JSONException thrown mid-way ends the transaction without marking it successful, so the database
 * rolls back to its earlier contents.
 */
package net.cynelin.pagetoflip.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.cynelin.pagetoflip.PageToFlip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the publication JSON of a sync: inserts or replaces its categories and documents (those
 * that PageToFlip's import closure, when set, accepts) and deletes those it no longer holds, but
 * for the import category. An updated document keeps its downloaded state, date and file size.
 */
public class PublicationImporter {

    /**
     * json must be a JSON object. "categories" and "documents" are optional arrays, and when one
     * is absent its loop stores no rows of that kind.
     */
    public static void importJson(Context context, String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONArray categories = root.optJSONArray("categories");
        JSONArray documents = root.optJSONArray("documents");
        // May be null, in which case every category and document in the JSON is imported.
        PageToFlip.ImportClosure closure = PageToFlip.getImportClosure();
        SQLiteDatabase db = ContentDatabase.getInstance(context).getWritableDatabase();
        // Seeded with "-1" so the category with id -1 survives the delete even when the JSON lacks
        // it; the seed also keeps the category id list from being empty.
        List<String> categoryIds = new ArrayList<String>(Collections.singletonList("-1"));
        List<String> documentIds = new ArrayList<String>();
        // One transaction makes the upserts and deletions appear together to readers and batches
        // the many writes.
        db.beginTransaction();
        try {
            for (int i = 0; categories != null && i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                // A rejected category is not added to categoryIds, so a stored category that the
                // closure now rejects is deleted below.
                if (closure != null && !closure.shouldImportCategory(c)) continue;
                ContentValues values = new ContentValues();
                // getLong throws when "id" is missing, which aborts the whole import. The other
                // fields use opt defaults such as 0 and "".
                values.put("_id", c.getLong("id"));
                values.put("parent_id", c.optLong("parent"));
                values.put("title", c.optString("title"));
                values.put("language", c.optString("language"));
                values.put("description", c.optString("description"));
                // The null default stores a missing cover as SQL NULL rather than "", which is why
                // Item.getCoverUri may return null.
                values.put("cover", c.optString("cover", null));
                values.put("position", c.optInt("position"));
                values.put("style", c.optInt("style"));
                // REPLACE suits categories because their table has no local-only columns to lose.
                db.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // getAsString turns the long id back into its decimal string, the same form the
                // selection arguments in deleteAllBut bind.
                categoryIds.add(values.getAsString("_id"));
            }
            for (int i = 0; documents != null && i < documents.length(); i++) {
                JSONObject d = documents.getJSONObject(i);
                if (closure != null && !closure.shouldImportDocument(d)) continue;
                ContentValues values = new ContentValues();
                values.put("category_id", d.optLong("category"));
                values.put("title", d.optString("title"));
                values.put("language", d.optString("language"));
                values.put("cover", d.optString("cover", null));
                values.put("position", d.optInt("position"));
                values.put("web_path", d.optString("webPath"));
                values.put("zip_url", d.optString("zip"));
                // Documents without an access level are stored as "PUBLIC".
                values.put("access_level", d.optString("accessLevel", "PUBLIC"));
                values.put("password", d.optString("password"));
                values.put("entity_name", d.optString("entityName"));
                // A missing tocIndex is stored as -1, which Document.getTocIndex reports as "no
                // table of contents".
                values.put("toc_index", d.optInt("tocIndex", -1));
                values.put("product_id", d.optString("productId"));
                JSONArray pages = d.optJSONArray("pages");
                // Normalised so the pages column always holds a JSON array string, with "[]" for
                // no pages.
                values.put("pages", pages == null ? "[]" : pages.toString());
                // Read before any write for this document, so a missing id aborts the import
                // before a partial row is stored.
                String id = String.valueOf(d.getLong("id"));
                documentIds.add(id);
                // update first, so the download columns of a known document stay as they are
                if (db.update("documents", values, "_id = ?", new String[]{id}) == 0) {
                    // A new document is inserted with its id, and its download columns take the
                    // table defaults of 0.
                    values.put("_id", id);
                    db.insert("documents", null, values);
                }
            }
            // Runs after both loops, once the id lists hold every row kept in this sync.
            deleteAllBut(db, "categories", categoryIds);
            deleteAllBut(db, "documents", documentIds);
            // Only reached when nothing threw; without it, endTransaction rolls every change back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after the commit, so observers query committed data. It is skipped when the import
        // throws.
        ContentDatabase.notifyChange(context);
    }

    private static void deleteAllBut(SQLiteDatabase db, String table, List<String> ids) {
        // Builds one placeholder per id; for example, ids -1, 3 and 8 give "_id NOT IN (?,?,?)"
        // with the three ids bound as arguments.
        db.delete(table, "_id NOT IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
                ids.toArray(new String[ids.size()]));
    }
}
