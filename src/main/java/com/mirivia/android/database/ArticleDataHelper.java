package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_Articles;

import java.util.ArrayList;

/**
 * Reads and writes the articles table and its link tables. Every link table keys a row by the
 * owning article's "_id" and the linked item's "related_id".
 */
public class ArticleDataHelper extends DataHelper{
    public ArticleDataHelper(SQLiteDatabase db) {
        super(db);
        this.database = db;
    }

    //*****  [ARTICLE]
    public void addArticle(ArticleModel object) {
        database.insert("articles", null, object.getContentValues());
    }

    public void updateArticle(ArticleModel object) {
        database.update("articles", object.getContentValues(),
                "_id=" + object.getId(), null);
    }

    /**
     * Looks for an existing row by id first, so saving the same object twice updates it instead of
     * adding a second row.
     */
    public void insertOrUpdateArticle(ArticleModel object) {
        if(exists("articles", "_id", "" + object.getId()))
            updateArticle(object);
        else
            addArticle(object);
    }

    public void deleteArticle(int id) {
        database.delete("articles", "_id = " + id, null);
    }

    /**
     * Removes every filter row of the article, not a single filter, so the full set can be
     * replaced by adding them again.
     */
    public void deleteArticleFilters(int id) {
        database.delete("article_filters", "_id = " + id, null);
    }

    public void addArticleFilter(int id, String filter) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("filter", filter);
        database.insert("article_filters", null, values);
    }

    public void deleteArticleRelatedArticles(int id) {
        database.delete("article_articles", "_id = " + id, null);
    }

    /**
     * Nothing here checks for an existing pair; clearing with deleteArticleRelatedArticles first
     * keeps the set from growing on repeated saves. The same holds for the other link tables
     * below.
     */
    public void addArticleRelatedArticles(int id, int relatedId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("related_id", relatedId);
        database.insert("article_articles", null, values);
    }

    public void deleteArticleRelatedNews(int id) {
        // The table name "artivle_news" must match the one in ArticleQueryList.ALL_RELATED_NEWS,
        // or stored links are never found.
        database.delete("artivle_news", "_id = " + id, null);
    }

    public void addArticleRelatedNews(int id, int relatedId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("related_id", relatedId);
        database.insert("artivle_news", null, values);
    }

    public void deleteArticleRelatedEvents(int id) {
        database.delete("article_events", "_id = " + id, null);
    }

    public void addArticleRelatedEvents(int id, int relatedId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("related_id", relatedId);
        database.insert("article_events", null, values);
    }

    public void deleteArticleRelatedServices(int id) {
        database.delete("article_services", "_id = " + id, null);
    }

    public void addArticleRelatedServices(int id, int relatedId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("related_id", relatedId);
        database.insert("article_services", null, values);
    }

    public void deleteArticleRelatedDirectory(int id) {
        database.delete("article_directory", "_id = " + id, null);
    }

    public void addArticleRelatedDirectory(int id, int relatedId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
    values.put("related_id", relatedId);
        database.insert("article_directory", null, values);
    }


    public int getArticlesCount() {
        return getCount("articles");
    }

    public ArrayList<ArticleModel> getAllArticles(String type) {
        ArrayList<ArticleModel> objects = new ArrayList<ArticleModel>();
        Cursor cursor;

        // "HOME" lists the doc_level 'R' articles; any other non-empty type is taken as a parent
        // article id whose linked articles are listed; null or empty lists every enabled article.
        // todaysDate fills both publish bounds.
        if(type != null && type.length() > 0) {
            if(type.equals("HOME"))
                cursor = database.rawQuery(ArticleQueryList.ALL_HOME_ARTICLES, new String[]{todaysDate, todaysDate});
            else
                cursor = database.rawQuery(ArticleQueryList.ALL_RELATED_ARTICLES,
                        new String[]{type, todaysDate, todaysDate});
        }
        else
           cursor = database.rawQuery(ArticleQueryList.ALL_ARTICLES_ITEMS, new String[]{todaysDate,todaysDate});

        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final ArticleModel article = cursorToArticle(cursor);
            objects.add(article);
            cursor.moveToNext();
        }
        cursor.close();

        return objects;
    }

    /**
     * Never returns null: when no row has this id, a new empty ArticleModel is returned.
     */
    public ArticleModel getArticle(String id) {
        ArticleModel article = new ArticleModel();

        Cursor cursor = database.query("articles",
                Tbl_Articles.allColumn(), "_id = ?", new String[]{id},
                null, null, "1");

        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            article = cursorToArticle(cursor);
        }
        cursor.close();

        return article;
    }

    /**
     * These pass the article-side link queries to the shared DataHelper readers; id is the owning
     * article's id.
     */
    public ArrayList<NewsModel> getRelatedNews(String id) {
        return getRelatedNews(id, ArticleQueryList.ALL_RELATED_NEWS);
    }

    public ArrayList<EventModel> getRelatedEvents(String id) {
        return getRelatedEvents(id, ArticleQueryList.ALL_RELATED_EVENTS);
    }

    public ArrayList<ServiceModel> getRelatedServices(String id) {
        return getRelatedServices(id, ArticleQueryList.ALL_RELATED_SERVICES);
    }

    public ArrayList<DirectoryModel> getRelatedDirectory(String id) {
        return getRelatedDirectory(id, ArticleQueryList.ALL_RELATED_DIRECTORY);
    }
}
