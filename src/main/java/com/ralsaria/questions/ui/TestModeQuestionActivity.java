/*
 * Runs a test-mode quiz screen that shows one question at a time, with its answers in a list, and
 * lets the user pick an answer, check it, step between questions and toggle favorites. initialize
 * reads intent extras and loads either a category's or subcategory's questions, giving each
 * question a shuffled answer order, or the current user's favorite questions. setListView then
 * installs the inner adapter and the row click listener. setQuestion is the one place that moves
 * to a question: it refreshes the counters, the favorite icon and the adapter rows, and it clears
 * the selection and check state. A banner ad is loaded in onCreate and gets the activity's pause,
 * resume and destroy calls.
 */
package com.ralsaria.questions.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;
import com.ralsaria.data.Question;
import com.ralsaria.data.SubCategory;
import com.ralsaria.data.User;
import com.ralsaria.ui.FavoriteQuestionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;
import java.util.Random;

public class TestModeQuestionActivity extends Activity implements ActivityInterface, ActivityAdMobInterface
{
	/**
	 * Shared application state; it supplies the context, the current user, category lookups and
	 * user persistence.
	 */
	private ApplicationData appData;
	private Context context;
	private ListView listView;
	private QuestionAdapter adapter;
    private TextView totalQuestionscount;
	private TextView catName;
	private TextView curerntIndexTextView;
	
	private RelativeLayout bgr;
	
	private Category category;
	/**
	 * Stays -1 unless the "category" extra is parsed.
	 */
	private int catId=-1;
	
	private SubCategory subCategory;
	private int subCatId=-1;
	
	/**
	 * Zero-based position in questions; setQuestion keeps it within 0 to size-1.
	 */
	private int currenrQuestionIndex;
	private User currentUser;
	private Question currentQuestion;
	
	private ArrayList<Question> questions;
	/**
	 * Adapter position of the chosen answer row, or -1 when none is chosen; answer rows start at
	 * position 1 because row 0 is the question.
	 */
	private int selectedIndex;
	/**
	 * When true, getView colors the chosen and correct answer rows; any new pick or question
	 * change sets it back to false.
	 */
	private boolean isCheckMode;
	
	/**
	 * True when the screen lists the user's favorites, so the favorite button removes the current
	 * question instead of toggling it.
	 */
	private boolean isFavoriteMode;
	private ImageView btnFavorite;
	private LinearLayout countContainer;
	private AdView mAdView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_mode_question);
		
		listView=(ListView)findViewById(R.id.question);
		btnFavorite=(ImageView)findViewById(R.id.btnFavorite);
		catName=(TextView)findViewById(R.id.catName);
		
		curerntIndexTextView=(TextView)findViewById(R.id.currentIndex);
		totalQuestionscount=(TextView)findViewById(R.id.totalQuestions);
		
		bgr=(RelativeLayout)findViewById(R.id.bgr);
		countContainer=(LinearLayout)findViewById(R.id.countContainer);
		
		mAdView=(AdView)findViewById(R.id.adView);
		// The listener is given this activity, which exposes displayAd through
		// ActivityAdMobInterface.
		mAdView.setAdListener(new CustomAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
				
		// Runs after every view lookup, because initialize and the methods it calls write into
		// those views.
		initialize();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mAdView.resume();
		
		if(catName!=null)
		{
			if(isFavoriteMode)
			{
				catName.setVisibility(View.VISIBLE);
			}
			else
			{
				catName.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		// The ad is paused before the superclass call, and in onDestroy it is destroyed before the
		// superclass call.
		mAdView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		mAdView.destroy();
		super.onDestroy();
	}
	
	public void homeClicked(View view)
	{
		appData.goToHomeScreen(this);
	}
	
	/**
	 * Chooses the question source and then either shows the empty-state layout or builds the list.
	 */
	private void initialize()
	{
		appData=ApplicationData.getSharedInstance();
     	context=appData.getAppContext();
     	currentUser=appData.getCurrentUser();
     	
     	selectedIndex=-1;
     	isCheckMode=false;
     	isFavoriteMode=false;
     	
     	// The screen needs the "isFavorite" extra; without it the activity closes and skips all
     	// setup.
     	if(getIntent().hasExtra("isFavorite"))
		{
			if(getIntent().getBooleanExtra("isFavorite", false))
			{
				setQuestionsListForFavorite();
				isFavoriteMode=true;
			}
			else
			{
				setQuestionsList();
				isFavoriteMode=false;
			}
		}
		else
		{
			finish();
			return;
		}
				
		
		// If the category id did not resolve, questions is still null here and counts as no questions.
		if(questions==null || questions.size()<=0)
		{
			bgr.setVisibility(View.VISIBLE);
			btnFavorite.setVisibility(View.INVISIBLE);
			countContainer.setVisibility(View.GONE);
		}
		else
		{
			bgr.setVisibility(View.GONE);
			btnFavorite.setVisibility(View.VISIBLE);
			countContainer.setVisibility(View.VISIBLE);
			
			setListView();
		}
		
	}
	
	/**
	 * The "category" extra is "catId" or "catId;subCatId", for example "3" or "3;12". With two
	 * parts, the questions come from the subcategory and both ids must resolve. Any other part
	 * count leaves questions unset.
	 */
	private void setQuestionsList()
	{
		if(getIntent().hasExtra("category"))
		{
			String temp=getIntent().getStringExtra("category");
			String[] comp=temp.split(";");
			
			if(comp.length==1)
			{
				catId=Integer.parseInt(comp[0]);
				category=appData.getCategoryFromId(catId);
				
				if(category!=null)
				{
					currenrQuestionIndex=0;
					questions=category.getQuestions();
					
					//Do for generating random indexes
					generateRandomAnswerIndexes();
					
					catName.setText(category.getName());
				}
			}
			else if(comp.length==2)
			{
				catId=Integer.parseInt(comp[0]);
				category=appData.getCategoryFromId(catId);
				
				subCatId=Integer.parseInt(comp[1]);
				subCategory=appData.getSubCategoryFromId(subCatId);
				
				if((category!=null)&&(subCategory!=null))
				{
					currenrQuestionIndex=0;
					questions=subCategory.getQuestions();
					
					//Do for generating random indexes
					generateRandomAnswerIndexes();
					
					catName.setText(subCategory.getName());
				}
			}
		}
	}
	
	/**
	 * For each question, draws answer numbers without replacement from a pool of 1 to N. For
	 * example, with 3 answers, pool [1,2,3] and draw 1 gives 2, pool [1,3] and draw 0 gives 1, and
	 * pool [3] gives 3. The stored string is then "2-1-3".
	 */
	private void generateRandomAnswerIndexes()
	{
		Random generator = new Random();
		ArrayList<Integer> indexes=new ArrayList<Integer>();
		
		for(Question question:questions)
		{		
			// One list is reused for every question, so it is emptied first to hold only this
			// question's pool.
			indexes.clear();
			
			// Add answer index values (1 up to the answer count)
			for(int i=1;i<=question.getAnswers().size();i++)
				indexes.add(i);
			
			String randomIndexStr="";
			
			// Generate the random answers index as per the saved answers in the DB
			for(int i=1;i<=question.getAnswers().size();i++)
			{
				// The pool holds one value per answer, so every pick names an existing answer.
				int rand=generator.nextInt(indexes.size());
				
				int answerIndex=indexes.get(rand);
				
				if(i==1)
				{
					randomIndexStr=Integer.toString(answerIndex);
				}
				else
				{
					randomIndexStr=randomIndexStr+"-"+Integer.toString(answerIndex);
				}
				
				// Remove used answer index
				indexes.remove(rand);
			}
			
			//Save the randomly generated indexes in the question object
			question.setRandomIndexStr(randomIndexStr);
		}
	}
	
	/**
	 * Favorites are not reshuffled here; each question keeps whatever random index string it
	 * already has.
	 */
	private void setQuestionsListForFavorite()
	{
		catName.setText(getString(R.string.title_favorite_questions_screen));
		
		currenrQuestionIndex=0;
		questions=currentUser.getFavoriteQuestions();
	}
	
	/**
	 * Builds the adapter before setQuestion, because setQuestion calls the adapter to load the
	 * rows.
	 */
	private void setListView()
	{
    	currentQuestion=questions.get(currenrQuestionIndex);
    	
		adapter=new QuestionAdapter(context);
		listView.setAdapter(adapter);
		setQuestion(currenrQuestionIndex);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Reset rest views. If you dont do this, more than one view will be checked.
				int count = parent.getChildCount();
				// Skips child 0 only while it is the question row, which has no selection image.
				// Only visible children are reset, and child indexes follow the visible rows
				// rather than adapter positions.
				for (int i = parent.getFirstVisiblePosition() == 0 ? 1 : 0; i < count; i++) 
				{
					View item = parent.getChildAt(i);
					item.setBackgroundColor(getResources().getColor(R.color.white));
					
					ImageView selection=(ImageView)item.findViewById(R.id.selection);
					selection.setImageDrawable(getResources().getDrawable(R.drawable.circle));
			    }
				
				ImageView selection=(ImageView)view.findViewById(R.id.selection);
				selection.setImageDrawable(getResources().getDrawable(R.drawable.circle_selected));
				
				// Stores the adapter position, which uses the same numbering as the correct answer
				// index set in setCurrentQuestion, so getView can compare the two directly.
				selectedIndex=position;
				isCheckMode=false;
				
			}
		});
	}
	
	/**
	 * Does nothing until an answer is picked. Redrawing the rows with isCheckMode set makes
	 * getView color them.
	 */
	public void checkClicked(View view)
	{
		if(selectedIndex!=-1)
		{
			isCheckMode=true;
			adapter.notifyDataSetChanged();
		}
	}
	
	public void favoriteClicked(View view)
	{
		// In favorites mode the current question is taken off the list being browsed, so the
		// display must move to a question that still exists.
		if(isFavoriteMode)
		{
			removeQuestionFromUser();
			
			// After removal the index can equal the new size; the new last question is shown then.
			// An empty list sends the user back to the favorites screen.
			if(questions.size()<=0)
			{
				Intent intent = new Intent(this,FavoriteQuestionActivity.class);
				startActivity(intent);
				
				finish();
			}
			else
			{
				setQuestion(Math.min(currenrQuestionIndex, questions.size()-1));
			}
			
			adapter.notifyDataSetChanged();
		}
		else if(currentUser==null)
		{
			// A guest has no favorites list, so the user is told to log in first.
			appData.showUserAlert(this,getString(R.string.alert_title_msg),getString(R.string.alert_body_please_login),null);
		}
		else
		{
			changeFavoriteStatus();
		}
	}
	
	/**
	 * No bounds check here; setQuestion clamps the index. For example, index 0 becomes -1 and is
	 * reset to 0.
	 */
	public void prevClicked(View view)
	{
		currenrQuestionIndex--;
		setQuestion(currenrQuestionIndex);
	}
	
	public void nextClicked(View view)
	{
		currenrQuestionIndex++;
		setQuestion(currenrQuestionIndex);
	}
	
	/**
	 * The button tag holds "1" when the current question is a favorite and "0" when it is not. The
	 * tag is set by checkForFavoriteQuestion and flipped here together with the icon.
	 */
	private void changeFavoriteStatus()
	{
		if(btnFavorite.getTag().toString()=="1")
		{
			btnFavorite.setTag("0");
			btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_normal_icon));
			removeQuestionFromUser();
		}
		else
		{
			btnFavorite.setTag("1");
			btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_active_icon));
			addQuestionForUser();
		}
		
	}
	
	/**
	 * Adds the current question unless it is already listed. It then rebuilds the stored id string
	 * by joining all favorite ids with ";", for example ids 4 and 9 give "4;9", and saves the
	 * user.
	 */
	private void addQuestionForUser()
	{
		ArrayList<Question> favoriteQuestions=currentUser.getFavoriteQuestions();
		
		if(!favoriteQuestions.contains(currentQuestion))
		{
			favoriteQuestions.add(currentQuestion);
		}
		
		String ids="";
		for(Question question:favoriteQuestions)
		{
			int index=favoriteQuestions.indexOf(question);
			
			if(index==0)
			{
				ids=Long.toString(question.getID());
			}
			else
			{
				ids=ids+";"+Long.toString(question.getID());
			}
		}
		
		currentUser.setFavoriteQuestionIds(ids);
		appData.updateUser(currentUser);
	}
	
	/**
	 * Same rebuild as addQuestionForUser after taking out the current question. An empty list
	 * saves an empty string.
	 */
	private void removeQuestionFromUser()
	{
		ArrayList<Question> favoriteQuestions=currentUser.getFavoriteQuestions();
		
		if(favoriteQuestions.contains(currentQuestion))
		{
			favoriteQuestions.remove(currentQuestion);
		}
		
		String ids="";
		for(Question question:favoriteQuestions)
		{
			int index=favoriteQuestions.indexOf(question);
			
			if(index==0)
			{
				ids=Long.toString(question.getID());
			}
			else
			{
				ids=ids+";"+Long.toString(question.getID());
			}
		}
		
		currentUser.setFavoriteQuestionIds(ids);
		appData.updateUser(currentUser);	
	}
	
	/**
	 * An out-of-range index only clamps currenrQuestionIndex and leaves the screen as it is. For
	 * example, next on the last of 5 questions gives index 5, which is reset to 4 with no redraw.
	 */
	private void setQuestion(int indexPosition)
	{
		if(indexPosition<0)
		{
			currenrQuestionIndex=0;
		}
		else if(indexPosition>=questions.size())
		{
			currenrQuestionIndex=questions.size()-1;
		}
		else
		{
			currenrQuestionIndex=indexPosition;
			currentQuestion=questions.get(currenrQuestionIndex);
			
			checkForFavoriteQuestion();
			
	    	// The counter is shown one-based, so index 0 reads "1" of the total.
	    	curerntIndexTextView.setText(Integer.toString(currenrQuestionIndex+1));
	    	totalQuestionscount.setText(Integer.toString(questions.size()));
	    	
			// The rows are reloaded for the new currentQuestion before the redraw; without this
			// the list would still show the previous answers.
			adapter.setCurrentQuestion();
			adapter.notifyDataSetChanged();
			
			isCheckMode=false;
			selectedIndex=-1;
		}    	
	}
	
	/**
	 * When there is no current user, the button keeps its previous tag and icon.
	 */
	private void checkForFavoriteQuestion()
	{
		if(currentUser!=null)
		{
			ArrayList<Question> favoriteQuestions=currentUser.getFavoriteQuestions();
			
			if(favoriteQuestions.contains(currentQuestion))
			{
				btnFavorite.setTag("1");
				btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_active_icon));
			}
			else
			{
				btnFavorite.setTag("0");
				btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorits_normal_icon));
			}
		}
	}
	
	/**
	 * Exposes the current question as row 0 and its answers, in shuffled order, as rows 1 to N.
	 */
	private class QuestionAdapter extends BaseAdapter
	{
		static final int QUESTION = 0;
	    static final int ANSWER = 1;
		
	    private LayoutInflater mInflater;
	    private ArrayList<String> listItems;

	    public QuestionAdapter(Context context)
	    {
	        mInflater = LayoutInflater.from(context);
        	listItems=new ArrayList<String>(5);
        }
        
        /**
         * Fills the rows from currentQuestion and records the correct answer's new row. The
         * database answer index is one-based. For example, with order "2-1-3" and correct DB
         * answer 1, row 1 shows answer 2, row 2 shows answer 1, so the correct index becomes 2,
         * and row 3 shows answer 3.
         */
        private void setCurrentQuestion()
        {
        	listItems.clear();
        	ArrayList<String> answers=currentQuestion.getAnswers();
        	
        	listItems.add(0,currentQuestion.getQuestion());
        	listItems.addAll(answers);
        	
        	// getDBAnswerIndex - returns the correct answer index
        	int dbAnswerIndex=currentQuestion.getDBAnswerIndex();
        	String dbAnswer=answers.get(dbAnswerIndex-1);
        	
        	String temp=currentQuestion.getRandomIndexStr();
        	// An empty order string keeps the answers in database order, because addAll already
        	// placed them.
        	if(temp.length()>0)
        	{
        		String[] comp=temp.split("-");
        		
        		for (int index = 0; index < comp.length; index++)
	        	{
	        		int randomAnswerIndex=Integer.parseInt(comp[index]);
	        		
	        		// Get the answer as per the randomly generated index 
	        		listItems.set(index+1, answers.get(randomAnswerIndex-1));
	        		
	        		// (Important!) Save correct answer index against this random index
	        		// As now the answer has been changed, but not the index
	        		if(randomAnswerIndex==dbAnswerIndex)
	        		{
	        			currentQuestion.setCorrectAnswerIndex(index+1);
	        		}
	        	}
        	}
        }

	    @Override
	    public int getCount() 
	    {
	        return listItems.size();
	    }

	    @Override
	    public Object getItem(int position) 
	    {
	        return listItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	    
	    @Override
	    public int getViewTypeCount() 
	    {
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) 
	    {
	    	return position==0 ? QUESTION : ANSWER;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	final int type = getItemViewType(position);
	    	
	        View view;
	        
	        // A fresh view is inflated on each call and convertView is not used, so row colors
	        // come only from the current state.
	        if(type==QUESTION)
	        {
	        	view=mInflater.inflate(R.layout.cell_question, null);
	        	
	        	QuestionHolder holder = new QuestionHolder();
	        	holder.question=(TextView)view.findViewById(R.id.question);
		        holder.question.setText(listItems.get(position));
	        }
	        else
	        {
	        	view=mInflater.inflate(R.layout.cell_answer, null);
	        	
	        	AnswerHolder holder = new AnswerHolder();
	        	holder.answer=(TextView)view.findViewById(R.id.answer);
	        	holder.circle=(ImageView)view.findViewById(R.id.selection);
	        	holder.answer.setText(listItems.get(position));
	        	
	        	// If the chosen row is also the correct one, the green background is set after the
	        	// red and replaces it.
	        	if(isCheckMode)
	        	{
	        		if(position==selectedIndex)
	        		{
	        			view.setBackgroundColor(getResources().getColor(R.color.red));
	        			holder.circle.setImageDrawable(getResources().getDrawable(R.drawable.circle_selected));
	        		}
	        		
		        	if(position==currentQuestion.getCorrectAnswerIndex())
		        	{
		        		view.setBackgroundColor(getResources().getColor(R.color.green));
		        	}
	        	}
	        }
	            
	        return view;
	    }
	    
	    private class QuestionHolder 
	    {
	    	private TextView question;
	    }
	    private class AnswerHolder 
	    {
	    	private TextView answer;
	    	private ImageView circle;
	    }

	  /**
	   * The question row cannot be clicked, so onItemClick only receives answer positions of 1 or
	   * more.
	   */
	  @Override 
      public boolean isEnabled(int position)
      { 
          return getItemViewType(position)!=QUESTION;
      }
	    
	    
	}

	/**
	 * GONE removes the banner from the layout entirely instead of leaving empty space.
	 */
	@Override
	public void displayAd(boolean isVisible) 
	{
		if(isVisible)
		{
			mAdView.setVisibility(View.VISIBLE);
		}
		else
		{
			mAdView.setVisibility(View.GONE);
		}
	}
	
}
