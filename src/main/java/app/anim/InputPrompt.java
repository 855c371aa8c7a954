package app.anim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

/**
 * Displays an input field which opens a native OS dialog and sends the user input as text changes
 */
public class InputPrompt extends TextInputSprite
{
	private Context context;
	private EditText inputField = null;
	private Spinner choiceSpinner = null;
	private String[] choices = null;
	private int dialogWidth = 960;			// This is the desired size in PIXELS, instead of DPs
	private String positiveLabel = "OK";	// The label for the positive access button
	private String negativeLabel = "Cancel"; // The label for the negative access button



	/**
	 * Construct a new InputPrompt by allocating space for a placeholder to be rendered in the surface, and the corresponding dialog when the user touches it
	 */
    public InputPrompt(Context ctx, Rect rect)
    {
        this(ctx, rect, null, null);
    }


	/**
	 * Construct a new InputPrompt by allocating space for a placeholder to be rendered in the surface, and the corresponding dialog when the user touches it. The array of potential input values will be offered to the user via a dropdown spinner
	 */
	public InputPrompt(Context ctx, Rect rect, String[] choices)
	{
		this(ctx, rect, choices, null);
	}


	/**
	 * Construct a new InputPrompt by allocating space for a placeholder to be rendered in the surface, and the corresponding dialog when the user touches it. The array of potential input values will be offered to the user via a dropdown spinner
	 */
	public InputPrompt(Context ctx, Rect rect, String[] choices, ViewParams params)
	{
		super(rect, params);

		context = ctx;
		this.choices = choices;
	}


	/**
	 * Set the width of the dialog in PIXELS
	 */
	public void setDialogWidth(int dialogWidth)
	{
		this.dialogWidth = dialogWidth;
	}
	
	
    /**
     * Opens the input dialog
     */
    @Override
    public void onActivate()
    {
    	// A fresh field per activation starts from the current text and hint.
    	inputField = new EditText(context);
        inputField.setHint(getHint());
        inputField.setText(getText());
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // setInputType replaces the previous type, so the password class is ORed onto the flag
        // already set.
        if (isMasked())
        	inputField.setInputType(inputField.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

	    try 
	    {
	    	ScrollView scrolly = new ScrollView(context);
	    	ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	scrolly.setLayoutParams(scrollParams);
	    	
		    LinearLayout layout = new LinearLayout(context);
		    scrolly.addView(layout, scrollParams);
		    layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(inputField, scrollParams);
			
		    // Null or empty choices give a plain text prompt, with choiceSpinner left null.
		    if ((choices != null) && (choices.length > 0))		// Assume user selected a choice from the spinner
		    {
		    	AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						// The spinner starts out unfocusable; the first selection only makes it focusable
						if (choiceSpinner.isFocusable() == false)
						{
							choiceSpinner.setFocusable(true);
							return;
						}
						
		    			inputField.setText(choices[position]);
					}

					public void onNothingSelected(AdapterView<?> arg0) 
					{
					}
				};

		    	
				// Subclass the spinner so that re-selecting the already selected index still notifies the listener
				choiceSpinner = new Spinner(context)
				{
					@Override
					public void setSelection(int position)
					{
						super.setSelection(position);
						// Spinner does not notify when the selection is unchanged, so the listener
						// is called directly; it only reads position, so null parent and view are
						// passed.
						if (position == getSelectedItemPosition())
							selectionListener.onItemSelected(null, null, position, 0);
					}
				};
				
		        layout.addView(choiceSpinner, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        
		        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, choices);
		        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				choiceSpinner.setAdapter(dataAdapter);
	        	// Made unfocusable before the listener is attached so the guard sees the initial
	        	// selection.
	        	choiceSpinner.setFocusable(false);
		        choiceSpinner.setOnItemSelectedListener(selectionListener);
		    }
			
			
	        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	        dialog.setTitle(getHint());
	        dialog.setView(scrolly);

	    	dialog.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface dialog, int whichButton) 
	    		{
	    			// Trimmed input equal to the current text changes nothing and sends no
	    			// focus-lost notice.
	    			String newValue = inputField.getText().toString().trim();
	    			if (getText().equals(newValue) == false)		// User made changes to the text value
	    			{
	    				setText(newValue);
		    	        notifyFocusLost();
	    			}
	    		}
	    	});
	    	
	    	dialog.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface dialog, int whichButton) 
	    		{
	    			// Negative and cancel both report focus gained, never lost, and keep the old
	    			// text.
	    			notifyFocusGained();
	    		}
	    	});
	    	
	    	// Cancel is identical to negative
	    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
		            notifyFocusGained();
				}
			});
	    	    	
	    	
	    	// Size the dialog to the configured width
	    	Dialog aDialog = dialog.create();
	    	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	    	// Starting from the dialog's own attributes means only width and height are
	    	// overridden.
	    	params.copyFrom(aDialog.getWindow().getAttributes());
	    	// Raw pixels, not scaled by screen density.
	    	params.width = dialogWidth;
	    	params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    	
			
			// Simulate a tap on the EditText once the dialog is shown
	    	try
			{
				// The tap is simulated only when there are no choices; a down/up pair at the
				// field's top-left corner focuses it.
				if (choiceSpinner == null)
				{
					aDialog.setOnShowListener(new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialog)
						{
				            long downTime = System.currentTimeMillis();
				            long eventTime = downTime;
				            MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
				            inputField.dispatchTouchEvent(motionEvent);
				            // Events from obtain are returned to the pool once dispatched.
				            motionEvent.recycle();
				            motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);
				            inputField.dispatchTouchEvent(motionEvent);
				            motionEvent.recycle();
						}
					});
				}
			} 
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			
	    	aDialog.getWindow().setAttributes(params);
	    	aDialog.show();
		} 
	    catch (Exception e) 
	    {
			// Any failure while building leaves the dialog unshown; the error is only printed.
			e.printStackTrace();
		}
    }
}
