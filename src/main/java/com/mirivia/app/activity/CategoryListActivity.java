/*
 * Builds a tappable list for the module named in the "module" extra and rebuilds it on every
 * resume. For "article" the rows are the child articles of the given article id. For "nf" they are
 * social-feed categories. For news, event, directory and service they come from per-module
 * category maps. Optional banner and pre-text header rows go on top, and a footer row always goes
 * last. onItemClick reads rows back by position and opens the matching list, detail, nested
 * category list or link screen.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowAdapter;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfDefaultCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.ConfSimpleCellDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.SocialFeedDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.ServiceRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Replaced on every loadData. onItemClick indexes it by list position, so it must hold the
	 * same rows in the same order as the adapter.
	 */
	private ArrayList<SimpleRowItem> listItems=new ArrayList<SimpleRowItem>();
	/**
	 * Read again in onItemClick to pick the next screen, so it must match what loadData built.
	 */
	private String module="";
	private ArrayAdapter<SimpleRowItem> arrayAdapter;
	private ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
	}
	/**
	 * Reloading here rather than in onCreate means the list is rebuilt from the database each time
	 * the screen comes back, including after any child screen started below returns.
	 */
	@Override
	public void onResume(){
		super.onResume();
		loadData();
	}
	/**
	 * Prefixes the APP_HOME_NEW_DATA label when itemKey is in newCategories. For example, "Sports"
	 * with key "12" and newCategories ["12"] becomes that label followed by "Sports". A null or
	 * empty list returns defaultText unchanged.
	 */
	private String getTitle(String defaultText, String itemKey, List<String> newCategories){
		if(newCategories!=null && newCategories.size()>0 && newCategories.contains(itemKey)){
			return globalStorage.getLabel("APP_HOME_NEW_DATA")+defaultText;
		}
		else{
			return defaultText;
		}
	}
	private void loadData(){
		listItems= new ArrayList<SimpleRowItem>();
		lv= getListViewWithId(R.id.category_list);
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			module=extras.getString("module");
			String preText="", postText="";
			String bannerImg=null;
			List<String> catIds;
			// Empty by default so the containsKey checks below simply fail when advanced config is
			// off.
			Map<String, ConfDefaultCells> defaultCfgCells= new LinkedHashMap<String, ConfDefaultCells>();
			Map<String, ConfSimpleCells> simpleCfgCells= new LinkedHashMap<String, ConfSimpleCells>();
			// Each article row stores the child article's id as text in desc and its doc type in
			// linkType. onItemClick uses both to reload the article and decide where to go.
			if((module).equals("article")){
				// this is the categories list for the selected category
				String id=extras.getString("id");
				ConfPageDataHelper pageDataHelper;				
				dataSource=new DataSource(CategoryListActivity.this);
				dataSource.open();				
				if(isAdvRequest){
					pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
					setAdvPageBackground(pageDataHelper.getPageConfig("article", "C", id));
					ConfDefaultCellDataHelper confDefaultCellHelper= new ConfDefaultCellDataHelper(dataSource.getDatabase());
					defaultCfgCells= confDefaultCellHelper.getDefaultConfig("article", id);
					ConfSimpleCellDataHelper simpleCellDataHelper= new ConfSimpleCellDataHelper(dataSource.getDatabase());
					simpleCfgCells=simpleCellDataHelper.getSimpleCellForIds(null);
				}
				ArticleDataHelper helper= new ArticleDataHelper(dataSource.getDatabase());
				ArticleModel article = helper.getArticle(id);
				bannerImg= article.getImgUrl();
				// Child articles of id, added in the order the helper returns them.
				for(ArticleModel item:helper.getAllArticles(id)){					
					SimpleRowItem rowItem= new SimpleRowItem();
					rowItem.setTitle(item.getTitle());
					rowItem.setModule("article");
					rowItem.setLinkType(item.getDocType());
					rowItem.setDesc(item.getId()+"");
					// The brief is only shown beside a thumbnail that was found in the cache.
					if(item.getThumbImg()!=null && item.getThumbImg().length()>3){										
						Bitmap thumbnail=imageCache.getImage(item.getThumbImg());
						if(thumbnail!=null){
							rowItem.setThumbnail(thumbnail);
							rowItem.setViewDesc(item.getBrief());
						}
					}
					// The "D" default cell applies to every article row. Its linked simple cell is
					// looked up by the id turned into a string key. A cached cell image replaces
					// the article's own thumbnail.
					if(isAdvRequest){
						rowItem.setAdvancesConfig(true);
						if(defaultCfgCells.containsKey("D")){							
							ConfDefaultCells cellCfg = defaultCfgCells.get("D");							
							if(cellCfg.getLinkCellId()>0){
								rowItem.setCellConfig(simpleCfgCells.get(cellCfg.getLinkCellId()+""));
								if(cellCfg.getImgUrl()!=null && cellCfg.getImgUrl().length()>3){
									Bitmap cellImg= imageCache.getImage(cellCfg.getImgUrl());
									if(cellImg!=null){
										rowItem.setThumbnail(cellImg);
									}
								}
							}
						}
					}
					listItems.add(rowItem);
				}
				dataSource.close();	
				setTitle(article.getTitle());
				preText =article.getDescription();
				// An empty description falls back to the article's brief.
				if(preText==null || preText.length()==0)
					preText = article.getBrief();
				postText = globalStorage.getLabel("APP_ARTICLE_LIST_POST_TEXT_RT");
			}
			else if((module).equals("nf"))
			{				
				dataSource= new DataSource(this);
				dataSource.open();
				AppNewDataHelper detailDataHelper = new AppNewDataHelper(dataSource.getDatabase());
				catIds = detailDataHelper.getCategories("nf");
				// Categories whose key is in the disabled "S" filters are skipped in both the
				// advanced and the normal path.
				ArrayList<String> disabledFiltersArray= 
						new FiltersDataHelper(dataSource.getDatabase()).
						getDisabledFiltersArray("S");				
				Map<String, String> feedCategories=new SocialFeedDataHelper(dataSource.getDatabase()).getCategoryList();
				if(isAdvRequest){					
					SimpleRowItem rowItem=null;
					ConfPageDataHelper pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
					setAdvPageBackground(pageDataHelper.getPageConfig("nf", "C", ""));					
					ConfDefaultCellDataHelper confDefaultCellHelper= new ConfDefaultCellDataHelper(dataSource.getDatabase());
					defaultCfgCells= confDefaultCellHelper.getDefaultConfig("nf","");
					ConfSimpleCellDataHelper simpleCellDataHelper= new ConfSimpleCellDataHelper(dataSource.getDatabase());
					simpleCfgCells=simpleCellDataHelper.getSimpleCellForIds(null);					
					// With no feed categories, not even the ALL row is added; only the header and
					// footer rows remain.
					if(feedCategories!=null && feedCategories.size()>0){
						rowItem= new SimpleRowItem(getTitle(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), "ALL", catIds), "ALL",true);
						//set the default cell configuration
						if(defaultCfgCells.containsKey("A")){
							ConfDefaultCells allCell = defaultCfgCells.get("A");
							if(allCell.getLinkCellId()>0){
								ConfSimpleCells rowCell = simpleCfgCells.get(allCell.getLinkCellId()+"");
								rowItem.setCellConfig(rowCell);
							}							
						}	
						listItems.add(rowItem);
						// The GENERAL row only appears when its label is non-empty.
						if(globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY").length()>0){
							rowItem= new SimpleRowItem(getTitle(globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY"), "GENERAL", catIds), "GENERAL",true);
							
							if(defaultCfgCells.containsKey("G")){
								ConfDefaultCells generalCell = defaultCfgCells.get("G");
								if(generalCell.getLinkCellId()>0){
									ConfSimpleCells rowCell = simpleCfgCells.get(generalCell.getLinkCellId()+"");
									rowItem.setCellConfig(rowCell);
								}
							}
							listItems.add(rowItem);
						}
						//now add the social feeds categories
						for(Map.Entry<String, String> catMap: feedCategories.entrySet()){
							if(!disabledFiltersArray.contains(catMap.getKey())){
								rowItem= new SimpleRowItem(getTitle(catMap.getValue(), catMap.getKey(), catIds), catMap.getKey(),true);
								if(defaultCfgCells.containsKey("D")){
									ConfDefaultCells categoryCell= defaultCfgCells.get("D");
									if(categoryCell.getLinkCellId()>0){
										ConfSimpleCells rowCell = simpleCfgCells.get(categoryCell.getLinkCellId()+"");
										rowItem.setCellConfig(rowCell);
									}
								}
								listItems.add(rowItem);
							}
						}
					}
				}else{ //normal request
					if(feedCategories!=null && feedCategories.size()>0){
						listItems.add(new SimpleRowItem(getTitle(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), "ALL", catIds), "ALL"));
						if(globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY").length()>0)
							listItems.add(new SimpleRowItem(getTitle(globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY"), "GENERAL", catIds), "GENERAL"));
						//now add the social feeds categories
						for(Map.Entry<String, String> catMap: feedCategories.entrySet()){
							if(!disabledFiltersArray.contains(catMap.getKey())){
								listItems.add(new SimpleRowItem(getTitle(catMap.getValue(), catMap.getKey(), catIds), catMap.getKey()));
							}
						}
					}
				}				
						
				dataSource.close();
				setTitle(globalStorage.getLabel("APP_NEWSFEED_CAT_TITLE"));
				preText=globalStorage.getLabel("APP_NEWSFEED_CAT_PRE_TEXT_RT");
				postText=globalStorage.getLabel("APP_NEWSFEED_CAT_POST_TEXT_RT");
				bannerImg= globalStorage.getLabel("APP_NEWSFEED_CAT_BANNER_IMG");
			}else{
                // Stays empty when the module matches none of the branches below, so no category
                // rows are added.
                Map<String, String> catMap=new LinkedHashMap<String, String>();
                ConfPageDataHelper pageDataHelper;
				if((module).equals("news")){					
					dataSource=new DataSource(CategoryListActivity.this);
					dataSource.open();						
					AppNewDataHelper helper= new AppNewDataHelper(dataSource.getDatabase());
					catIds = helper.getCategories("news");
					if(isAdvRequest){
						pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(pageDataHelper.getPageConfig("news", "C", ""));
						ConfDefaultCellDataHelper confDefaultCellHelper= new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCfgCells= confDefaultCellHelper.getDefaultConfig("news","");
						ConfSimpleCellDataHelper simpleCellDataHelper= new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCfgCells=simpleCellDataHelper.getSimpleCellForIds(null);						
					}
					dataSource.close();
					setTitle(globalStorage.getLabel("APP_NEWS_LIST_PAGE_TITLE"));
					catMap=globalStorage.getNewsCatMap(); 
					preText=globalStorage.getLabel("APP_NEWS_CAT_PRE_TEXT_RT");
					postText=globalStorage.getLabel("APP_NEWS_CAT_POST_TEXT_RT");
					bannerImg= globalStorage.getLabel("APP_NEWS_CAT_BANNER_IMG");
				}else if((module).equals("event")){
					dataSource=new DataSource(CategoryListActivity.this);
					dataSource.open();
					AppNewDataHelper helper= new AppNewDataHelper(dataSource.getDatabase());
					catIds = helper.getCategories("event");
					if(isAdvRequest){
						pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(pageDataHelper.getPageConfig("event", "C", ""));
						ConfDefaultCellDataHelper confDefaultCellHelper= new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCfgCells= confDefaultCellHelper.getDefaultConfig("event","");
						ConfSimpleCellDataHelper simpleCellDataHelper= new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCfgCells=simpleCellDataHelper.getSimpleCellForIds(null);
					}
					dataSource.close();
					setTitle(globalStorage.getLabel("APP_EVENTS_CAT_TITLE"));
					catMap=globalStorage.getEventsCatMap();	
					preText=globalStorage.getLabel("APP_EVENTS_CAT_PRE_TEXT_RT");
					postText=globalStorage.getLabel("APP_EVENTS_CAT_POST_TEXT_RT");
					bannerImg= globalStorage.getLabel("APP_EVENTS_CAT_BANNER_IMG");
				}else if((module).equals("directory")){					
					dataSource=new DataSource(CategoryListActivity.this);
					dataSource.open();
					AppNewDataHelper helper= new AppNewDataHelper(dataSource.getDatabase());
					catIds = helper.getCategories("directory");
					// Logs the new-category ids; catIds is expected to be non-null here.
					sop("Categories = "+catIds.toString());
					if(isAdvRequest){
						pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(pageDataHelper.getPageConfig("directory", "C", ""));
						ConfDefaultCellDataHelper confDefaultCellHelper= new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCfgCells= confDefaultCellHelper.getDefaultConfig("directory","");
						ConfSimpleCellDataHelper simpleCellDataHelper= new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCfgCells=simpleCellDataHelper.getSimpleCellForIds(null);
					}
					dataSource.close();
					setTitle(globalStorage.getLabel("APP_DIR_CAT_TITLE"));
					catMap=globalStorage.getDirCatMap();
					preText=globalStorage.getLabel("APP_DIR_CAT_PRE_TEXT_RT");
					postText=globalStorage.getLabel("APP_DIR_CAT_POST_TEXT_RT");
					bannerImg= globalStorage.getLabel("APP_DIR_CAT_BANNER_IMG");
				}else if((module).equals("service")){					
					dataSource=new DataSource(CategoryListActivity.this);
					dataSource.open();
					AppNewDataHelper helper= new AppNewDataHelper(dataSource.getDatabase());
					catIds = helper.getCategories("service");
					if(isAdvRequest){
						pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(pageDataHelper.getPageConfig("service", "C", ""));
						ConfDefaultCellDataHelper confDefaultCellHelper= new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCfgCells= confDefaultCellHelper.getDefaultConfig("service","");
						ConfSimpleCellDataHelper simpleCellDataHelper= new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCfgCells=simpleCellDataHelper.getSimpleCellForIds(null);
					}
					dataSource.close();
					setTitle(globalStorage.getLabel("APP_SERVICE_CAT_TITLE"));
					catMap=globalStorage.getServiceCatMap();
					preText=globalStorage.getLabel("APP_SERVICE_CAT_PRE_TEXT_RT");
					postText=globalStorage.getLabel("APP_SERVICE_CAT_POST_TEXT_RT");
					bannerImg= globalStorage.getLabel("APP_SERVICE_CAT_BANNER_IMG");
				}else{
					// With no module match, getTitle never adds the new-data prefix.
					catIds=null;
				}
				
				if(catMap!=null && catMap.size()>0){
					if(isAdvRequest){
						SimpleRowItem rowItem;
						// The ALL row here uses an empty key, while the nf path above uses "ALL".
						rowItem= new SimpleRowItem(getTitle(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), "ALL", catIds), "",true);
						if(defaultCfgCells.containsKey("A")){
							ConfDefaultCells allCell = defaultCfgCells.get("A");
							if(allCell.getLinkCellId()>0){
								ConfSimpleCells rowCell = simpleCfgCells.get(allCell.getLinkCellId()+"");
								rowItem.setCellConfig(rowCell);
							}							
						}	
						listItems.add(rowItem);
						for(Map.Entry<String, String> e: catMap.entrySet()){
							String key=e.getKey();
							rowItem=new SimpleRowItem(getTitle(e.getValue(),key,catIds),key,true);							
							if(defaultCfgCells.containsKey("D")){
								ConfDefaultCells allCell = defaultCfgCells.get("D");
								if(allCell.getLinkCellId()>0){
									ConfSimpleCells rowCell = simpleCfgCells.get(allCell.getLinkCellId()+"");
									rowItem.setCellConfig(rowCell);
								}
							}	
							listItems.add(rowItem);
						}
					}					
					else{
						listItems.add(new SimpleRowItem(getTitle(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"),"ALL",catIds), ""));
						for(Map.Entry<String, String> e: catMap.entrySet()){
							String key=e.getKey();
							listItems.add(new SimpleRowItem(getTitle(e.getValue(),key,catIds),key));
						}
					}
				}
			}
			// The pre-text is turned from HTML into plain text. Under 5 characters, all newlines
			// are removed. Otherwise each run of newlines collapses to one, so "a\n\n\nb" becomes
			// "a\nb".
			if(preText!=null && preText.length()>0){
				String pageTxt="";
				if(preText.length()<5){
					pageTxt= Html.fromHtml(preText).toString().replaceAll("\\n", "");
				}else{
					pageTxt= Html.fromHtml(preText).toString().replaceAll("\\n+", "\n");
				}				
				SimpleRowItem item= new SimpleRowItem();
				item.setTitle("HEADER");
				item.setDesc(ServiceRequest.decodeHtml(pageTxt));
				item.setHeader(true);
				// On header rows, linkType carries the font colour string rather than a doc type.
				item.setLinkType(fontColorStr);	
				// Inserted at index 0 before the banner is also inserted at index 0, so the banner
				// ends up above the pre-text.
				listItems.add(0, item);
			}
			if(bannerImg!=null && bannerImg.length()>5){
				Bitmap img=imageCache.getImage(bannerImg);
				if(img!=null){
					SimpleRowItem item= new SimpleRowItem();
					item.setTitle("HEADER");
					item.setThumbnail(img);
					item.setHeader(true);
					listItems.add(0, item);	
				}
			}
			
			if(postText!=null && postText.length()>0){
				if(postText.length()<5){
					postText= Html.fromHtml(postText).toString().replaceAll("\\n", "");
				}else{
					postText= Html.fromHtml(postText).toString().replaceAll("\\n+", "\n");
				}
			}else{
				postText="";
			}
			// The footer row is added even when postText is empty; the three newlines give it
			// height.
			postText+="\n\n\n";
			SimpleRowItem footerItem= new SimpleRowItem();
			footerItem.setTitle("HEADER");
			footerItem.setDesc(ServiceRequest.decodeHtml(postText));
			footerItem.setHeader(true);
			footerItem.setLinkType(fontColorStr);
			listItems.add(footerItem);
		}


		// A new adapter is made on every load because listItems itself was replaced.
		arrayAdapter=new SimpleRowAdapter(this, R.layout.simple_row_list_item, listItems);		
		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(this);
		arrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		SimpleRowItem rowItem= listItems.get(position);
		// Header rows (banner, pre-text, footer) ignore taps.
		if(rowItem.isHeader()){
			return;
		}
		else if(module.equals("news")){
			Intent nextScreen= new Intent(view.getContext(), NewsListActivity.class);
			nextScreen.putExtra("category", rowItem.getModule());
			startActivityForResult(nextScreen, 0);
		}
		else if(module.equals("event")){				
			Intent nextScreen;
            // A config value of exactly "1" opens the plain event list. A missing or different
            // value opens the date-based list.
            if(globalStorage.getConfig("APP_DISABLE_CALENDAR")!=null &&
                    globalStorage.getConfig("APP_DISABLE_CALENDAR").equals("1")){
                nextScreen= new Intent(view.getContext(), EventListActivity.class);
            }else{
                nextScreen= new Intent(view.getContext(), EventDateListActivity.class);
            }
            nextScreen.putExtra("category", rowItem.getModule());
			startActivityForResult(nextScreen, 0);
		}
		else if(module.equals("directory")){
			Intent nextScreen= new Intent(view.getContext(), DirectoryListActivity.class);
			nextScreen.putExtra("category", rowItem.getModule());
			startActivityForResult(nextScreen, 0);
		}
		else if(module.equals("service")){
			Intent nextScreen= new Intent(view.getContext(), ServiceListActivity.class);
			nextScreen.putExtra("category", rowItem.getModule());
			startActivityForResult(nextScreen, 0);
		}
		else if(module.equals("nf")){
			Intent nextScreen= new Intent(view.getContext(), SocialFeedActivity.class);
			nextScreen.putExtra("category", rowItem.getModule());
			startActivityForResult(nextScreen, 0);
		}
		else if(rowItem.getModule().equals("article") && rowItem.getLinkType()!=null){
			dataSource=new DataSource(CategoryListActivity.this);
			dataSource.open();
			ArticleDataHelper helper= new ArticleDataHelper(dataSource.getDatabase());
			// The article id comes back from desc, where loadData stored it.
			ArticleModel article=helper.getArticle(rowItem.getDesc());
			dataSource.close();
			// Doc type "D" opens the detail view, "G" opens this screen again for that article's
			// children, and "L" opens its website. Any other type does nothing.
			if(rowItem.getLinkType().equals("D")){
				articleSelected(view.getContext(), article, false, false);
			}
			else if(rowItem.getLinkType().equals("G")){
				Intent nextScreen= new Intent(view.getContext(), CategoryListActivity.class);
				nextScreen.putExtra("module", rowItem.getModule());
				nextScreen.putExtra("id", rowItem.getDesc());
				startActivityForResult(nextScreen, 0);
			}
			else if(rowItem.getLinkType().equals("L")){
				// The link is opened with SSL only when securedLink is exactly "1".
				boolean useSSL= (article!=null && article.getSecuredLink()!=null && article.getSecuredLink().equals("1")); 
				openLink(article.getWebsite(), article.getTitle(), useSSL, false);
			}
		}
	}
}
