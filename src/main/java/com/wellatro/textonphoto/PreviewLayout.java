/*
 * A RelativeLayout that shows a photo in an ImageView, sized to the photo's aspect and centered,
 * and lays movable TextImageView overlays on it. updateImageView sets the picture and drops every
 * text. addTextView adds a text and selects it. Tapping a text selects it, brings it to the front
 * and shows a TextToolbar whose buttons open edit and font dialogs, size or tilt seek bars, a
 * style dialog or a move panel. onLayout places the image, each text at its stored
 * currentX/currentY, the bottom tool view and then the toolbar. getRenderedBitmap finally draws
 * the texts onto a full-resolution bitmap. The toolbar handlers and layout code share the
 * selection, toolbar, seek bar and tool view fields.
 */
package com.wellatro.textonphoto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.valnovan.util.GraphicSize;

import java.util.ArrayList;
import java.util.EventListener;

public class PreviewLayout extends RelativeLayout implements
		TextImageView.TextImageViewEventListener {

	public static final String TAG = "PreviewLayout";

	public ImageView imageView;
	public Bitmap previewImageBitmap;
	public FontDialog fontDialog;
	/**
	 * Mirrors the text children in stacking order: the last entry is topmost, because a clicked
	 * text is moved to the end. getRenderedBitmap draws in this order, so later entries cover
	 * earlier ones.
	 */
	public ArrayList<TextImageView> textImageViews = new ArrayList<TextImageView>();
	private TextToolbar textToolbar;
	/**
	 * Null when nothing is selected; layoutTextToolbar places the toolbar only while this and
	 * textToolbar are both non-null.
	 */
	private TextImageView selectedTextImageView;
	/**
	 * Holds at most one bar at a time: opening size or tilt first removes whichever bar is
	 * showing.
	 */
	private SeekBarLayout seekBarLayout;
	private View additionallView; // Tool layout, placed at the bottom of this layout
	private int baseWidth;
	private int baseHeight;
	/**
	 * Called on every touch-up on the empty area without a null check, so it must be set through
	 * setOnTouchImageListener before the user can touch the layout.
	 */
	private OnTouchImageListner touchImageListner;

	public PreviewLayout(Context context) {
		super(context);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		imageView = new ImageView(context);
		imageView.setLayoutParams(imageViewParams);
		// FIT_CENTER keeps the picture's aspect, and onLayout also sizes the view to that aspect.
		// As a result, the view bounds match the visible image, which text placement and rendering
		// offsets rely on.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.addView(imageView);

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// A touch that reaches this listener did not land on a text, so a down event
				// deselects and hides the toolbar. Returning true consumes the down event, which
				// Android requires before it delivers the later ACTION_UP.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					removeTextToolbar();
					selectedTextImageView = null;
					break;
				case MotionEvent.ACTION_UP:
					touchImageListner.onTouch(PreviewLayout.this);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super applies the RelativeLayout rules first; every child is then repositioned by hand
		// below.
		super.onLayout(changed, l, t, r, b);
		if (previewImageBitmap != null) {
			// The image view gets the size GraphicSize.getScaledSize returns for this layout and
			// the bitmap aspect, and it is centered. For example, if that size is 1080x810 in a
			// 1080x1920 layout, then x = 0 and y = (1920 - 810) * 0.5 = 555.
			float imageAspect = GraphicSize.getAspect(
					previewImageBitmap.getWidth(),
					previewImageBitmap.getHeight());
			GraphicSize imageViewSize = GraphicSize.getScaledSize(getWidth(),
					getHeight(), imageAspect);

			int x = (int) ((getWidth() - imageViewSize.getWidth()) * 0.5);
			int y = (int) ((getHeight() - imageViewSize.getHeight()) * 0.5);
			imageView.layout(x, y, (int) (x + imageViewSize.getWidth()),
					(int) (y + imageViewSize.getHeight()));
		} else {
			// With no bitmap the view keeps its current size and is only recentered.
			int x = (int) ((getWidth() - imageView.getWidth()) * 0.5);
			int y = (int) ((getHeight() - imageView.getHeight()) * 0.5);
			imageView.layout(x, y, x + imageView.getWidth(), y
					+ imageView.getHeight());
		}

		// Texts go to their stored currentX/currentY with their last laid-out size, so positions
		// set by the move panel survive any relayout.
		if (textImageViews != null) {
			for (TextImageView textImageView : textImageViews) {
				textImageView.layout(textImageView.currentX,
						textImageView.currentY, textImageView.currentX
								+ textImageView.getWidth(),
						textImageView.currentY + textImageView.getHeight());
			}
		}

		if (additionallView != null) {
			// The tool view is centered horizontally and rests on the bottom edge.
			int x = (int) ((getWidth() - additionallView.getWidth()) * 0.5f);
			int y = getHeight() - additionallView.getHeight();
			additionallView.layout(x, y,
					x + additionallView.getWidth(), y + additionallView.getHeight());
		}
		// Placed last because it reads the final bounds of the selected text and the seek bar.
		layoutTextToolbar();
	}

	/**
	 * Puts the seek bar OFFSET above the selected text, clamped to the top, and the toolbar OFFSET
	 * below the text, clamped inside the width. If the toolbar would pass the bottom, it flips
	 * above the seek bar, or above the text when there is no bar.
	 */
	protected void layoutTextToolbar() {
		if (textToolbar != null && selectedTextImageView != null) {
			final int OFFSET = 12;
			if (seekBarLayout != null) {
				int seekBarX = 0;
				int seekBarY = selectedTextImageView.getTop()
						- seekBarLayout.getHeight() - OFFSET;
				if (seekBarY < 0) {
					seekBarY = 0;
				}
				seekBarLayout.layout(seekBarX, seekBarY, seekBarLayout
						.getWidth(), seekBarY + seekBarLayout.getHeight());
			}
			
			int x = selectedTextImageView.getLeft();
			int y = selectedTextImageView.getBottom() + OFFSET;

			if (x < 0) {
				x = 0;
			} else if (x + textToolbar.getWidth() > getWidth()) {
				x = getWidth() - textToolbar.getWidth();
			}

			// Example: height 1000, toolbar height 100, text bottom 950 gives y = 962, and 962 +
			// 100 > 1000. So with no seek bar and a text top of 900, y becomes 900 - 100 - 12 =
			// 788.
			if (y + textToolbar.getHeight() > getHeight()) {
				if (seekBarLayout != null) {
					y = seekBarLayout.getTop() - textToolbar.getHeight()
							- OFFSET;
				} else {
					y = selectedTextImageView.getTop()
							- textToolbar.getHeight() - OFFSET;
				}
				
				// When the flipped toolbar would go off the top, it is pinned there, pushed down
				// by the seek bar's height so the two do not overlap.
				if (y < 0) {
					y = 0;
					if (seekBarLayout != null) {
						y += seekBarLayout.getHeight();
					}
				}
			}

			textToolbar.layout(x, y, x + textToolbar.getWidth(), y
					+ textToolbar.getHeight());
		}
	}
	
	/**
	 * Draw current texts on userBitmap canvas scaled to userBitmap size
	 */
	public Bitmap getRenderedBitmap(Bitmap userBitmap) {
		// Returns null when there is no bitmap. A mutable input is drawn on in place and returned,
		// so the caller's bitmap changes.
		if (userBitmap != null && textImageViews != null) {
			// Canvas needs a mutable bitmap. getConfig can return null, so ARGB_8888 is the
			// fallback for the copy.
			if (!userBitmap.isMutable()) {
				Bitmap.Config type = userBitmap.getConfig();

				if (type == null) {
					type = Bitmap.Config.ARGB_8888;
				}

				userBitmap = userBitmap.copy(type, true);
			}
			
			final Canvas canvas = new Canvas(userBitmap);
			// Ratio of the full bitmap to the on-screen image, e.g. 4000 / 1000 = 4. Offsets
			// passed below are each text's position relative to the image view's top-left corner,
			// in screen pixels.
			final float scale = userBitmap.getWidth() * 1f / imageView.getWidth();
			for (int i = 0; i < textImageViews.size(); ++i) {
				final TextImageView ti = textImageViews.get(i);
				// Texts whose text array is empty are skipped.
				if (ti.text.length != 0) {
					ti.drawOnCanvas(canvas, scale, ti.getLeft() - imageView.getLeft(), ti.getTop()
							- imageView.getTop());
				}
			}
			return userBitmap;
		}
		return null;
	}
	
	public void updateImageView(Bitmap bitmap) {
		// Replaces the picture and resets all editing state: every text view is removed, the
		// selection is cleared and the toolbar with its tools is taken down.
		if (previewImageBitmap != null) {
			imageView.setImageBitmap(null);
			previewImageBitmap = null;
		}
		
		previewImageBitmap = bitmap;
		
		if (textImageViews != null) {
			for (int i = 0; i < textImageViews.size(); ++i) {
				removeView(textImageViews.get(i));
			}
			textImageViews.clear();
			// Cleared before removeTextToolbar, so that call only removes the toolbar and tools
			// and does not touch a text being discarded.
			selectedTextImageView = null;
		}
		
		removeTextToolbar();
		
		imageView.setImageBitmap(previewImageBitmap);

		// The layout size at the time the image is set is recorded.
		baseWidth = this.getWidth();
		baseHeight = this.getHeight();
	}

	public void addTextView(String text, MyFont font, Paint.Align textAlign) {
		// Does nothing until an image is set. Every existing text first loses its editing border,
		// because only the new one becomes selected.
		if (previewImageBitmap != null) {
			if (textImageViews == null) {
				textImageViews = new ArrayList<TextImageView>();
			} else {
				for (TextImageView ti : textImageViews) {
					ti.setBackgroundResource(0);
					ti.isEditing = false;
				}
			}
			ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			TextImageView textImageView = new TextImageView(getContext(), text);

			textImageView.setLayoutParams(textLayoutParams);
			// Places a new text 20 px in from the top-left corner of the image as onLayout shows
			// it, scaled to fit and centered.
			int x = imageView.getLeft();
			int y = imageView.getTop();
			textImageView.currentX = x + 20;
			textImageView.currentY = y + 20;
			textImageView
					.setTextImageViewEventListener(PreviewLayout.this);
			textImageView.setFont(font);
			textImageView.setTextAlign(textAlign);
			// Appended after the other children and at the end of the list, so the new text is
			// drawn on top.
			PreviewLayout.this.addView(textImageView);
			textImageViews.add(textImageView);
			selectedTextImageView = textImageView;
			addTextToolbar();
		}
	}

	@Override
	public void onTextImageViewClick(TextImageView textImageView) {
		// Hide text toolbar
		removeTextToolbar();
		
		// Tapping the selected text again deselects it. removeTextToolbar above has already
		// cleared its border, so no toolbar is shown.
		if (selectedTextImageView == textImageView) {
			selectedTextImageView = null;
		} else {
			selectedTextImageView = textImageView;

			// Move it to the end of the children and the list so it is drawn on top
			if (textImageViews.size() > 0) {
				// Removing and re-adding the view moves it to the end of the child order, which
				// raises it above the other texts; the list is reordered to match.
				removeView(textImageView);
				addView(textImageView);
				textImageViews.remove(textImageView);
				textImageViews.add(textImageView);
			}
			
			// Show toolbar
			addTextToolbar();
		}
	}

	@Override
	public void onTextImageViewMove(TextImageView textImageView) {
		// Reposition toolbar next to the moved TextImageView
		layoutTextToolbar();
	}
	
	public void addTextToolbar() {
		// Clears any previous toolbar so only one exists. That call also resets the selected
		// text's editing flag, which is set again just below.
		removeTextToolbar();
		
		if (selectedTextImageView != null) {
			selectedTextImageView.isEditing = true;
			selectedTextImageView.setBackgroundResource(R.drawable.grey_border);
			
			textToolbar = new TextToolbar(getContext());
			// Every handler below reads selectedTextImageView when clicked, not when the toolbar
			// was built.
			textToolbar.editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeToolbarTools();
					// The dialog is prefilled with the selected text's current text, font and
					// alignment.
					final TextInputDialog inputDialog = new TextInputDialog(getContext(),
							selectedTextImageView.getText(), selectedTextImageView.getFont(), 
							selectedTextImageView.getTextAlign());
					inputDialog.setOnCompletionListener(new TextInputDialog.OnCompletionEventListener() {
						@Override
						public void onComplete(TextInputDialog dialog,
								String text, MyFont font, Paint.Align textAlign) {
							if (text != null && PreviewLayout.this.selectedTextImageView != null) {
								// Confirming an empty text deletes the text view. The toolbar is
								// removed first, while the selection still points at the view
								// whose border it resets.
								if (text.length() == 0) {
									removeTextToolbar();
									// Remove empty TextImageView
									removeView(selectedTextImageView);
									textImageViews.remove(selectedTextImageView);
									selectedTextImageView = null;
								} else {
									// Update text
									PreviewLayout.this.selectedTextImageView.setText(text);
									PreviewLayout.this.selectedTextImageView.setFont(font);
									PreviewLayout.this.selectedTextImageView.setTextAlign(textAlign);
									
									// New text, font or alignment can change the view's size, so
									// it is measured again.
									selectedTextImageView.requestLayout();
								}
							} 
						}
					});
					inputDialog.show();
				}
			});
			textToolbar.fontButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeToolbarTools();
					// Created once and reused. Its initial family comes from the text selected on
					// first open, but a pick is applied to whichever text is selected at that
					// time.
					if (fontDialog == null) {
						fontDialog = new FontDialog(getContext(),
								selectedTextImageView.getFont().getFamilyName());
						fontDialog
								.setOnSelectListener(new FontDialog.FontDialogSelectListener() {
									@Override
									public void onFontSelect(MyFont font) {
										if (PreviewLayout.this.selectedTextImageView != null) {
											selectedTextImageView.setFont(font);
											selectedTextImageView.requestLayout();
										}
									}
								});
					}
					fontDialog.show();
				}
			});
			textToolbar.sizeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove old SeekBar if any
					if (seekBarLayout != null) {
						removeView(seekBarLayout);
						seekBarLayout = null;
					}
					
					// Toggle toolbar tool
					if (textToolbar.sizeButton.isSelected()) {
						textToolbar.sizeButton.setSelected(false);
					} else {
						textToolbar.setButtonSelected(textToolbar.sizeButton);
						
						// create new SeekBar
						seekBarLayout = new SeekBarLayout(getContext(),
								R.string.size);
						seekBarLayout.setBackgroundColor(0x88000000);
						seekBarLayout.setStep(10);
						// 50 stands for scale 1.0, so a text at scale 1.5 starts at progress 75.
						int progress = (int) (50 * selectedTextImageView.getCurrentTextSizeScale());
						int maxSize = (int) (Math.max(imageView.getWidth(),
								imageView.getHeight()) * 1.2f);
						int maxTextViewSize = Math.max(selectedTextImageView
								.getWidth(), selectedTextImageView.getHeight());
						// The limit lets the text's larger side reach 1.2 times the image's larger
						// side. Example: progress 50, image 1000x750 gives maxSize 1200; text
						// 300x100 gives maxValue 50 * 1200 / 300 = 200, i.e. scale 4.0. The max is
						// never below the current progress.
						int maxValue = progress * maxSize / maxTextViewSize;
						if (progress > maxValue) {
							seekBarLayout.seekBar.setMax(progress);
						} else {
							seekBarLayout.seekBar.setMax(maxValue);
						}
						seekBarLayout.seekBar.setProgress(progress);
						seekBarLayout.previewTextView.setText(String.format(
								"%03d", progress));
						seekBarLayout.seekBar
								.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										if (selectedTextImageView != null
												&& seekBarLayout != null) {
											// Converts back to a scale, e.g. progress 75 gives
											// 1.5. The label is zero-padded, as in "075".
											selectedTextImageView
													.setTextSizeScale((float) (seekBar
															.getProgress() * 1.0 / 50));
											seekBarLayout.previewTextView
													.setText(String.format(
															"%03d",
															seekBar.getProgress()));
										}
									}
								});
						addView(seekBarLayout);
					}
				}
			});
			textToolbar.tiltButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove old SeekBar if any
					if (seekBarLayout != null) {
						removeView(seekBarLayout);
						seekBarLayout = null;
					}
					
					if (textToolbar.tiltButton.isSelected()) {
						textToolbar.tiltButton.setSelected(false);
					} else {
						textToolbar.setButtonSelected(textToolbar.tiltButton);
						// create new SeekBar
						seekBarLayout = new SeekBarLayout(getContext(),
								R.string.tilt);
						seekBarLayout.setBackgroundColor(0x88000000);
						// Progress 0..360 stands for angles -180..+180, so an angle of -30 starts
						// at progress 150.
						seekBarLayout.seekBar.setMax(360);
						seekBarLayout.setStep(10);
						int progress = (int) (180 + selectedTextImageView.getAngle());
						seekBarLayout.seekBar.setProgress(progress);
						float angle = selectedTextImageView.getAngle();
						// The sign is written separately and the magnitude is zero-padded, so -30
						// shows as "-030°" and 0 as "+000°".
						int formattedAngle = (int) Math.abs(angle);
						if (angle >= 0) {
							seekBarLayout.previewTextView.setText(String.format(
								"+%03d°", formattedAngle));
						} else {
							seekBarLayout.previewTextView.setText(String.format(
								"-%03d°", formattedAngle));
						}
						seekBarLayout.seekBar
								.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										if (seekBar != null) {
											// Subtracts the 180 offset to get the angle back, e.g.
											// progress 210 gives +30.
											selectedTextImageView
													.setAngle(seekBar
															.getProgress() - 180);

											selectedTextImageView
													.requestLayout();
											float angle = selectedTextImageView
													.getAngle();
											int formattedAngle = (int) Math
													.abs(angle);
											if (angle >= 0) {
												seekBarLayout.previewTextView
														.setText(String
																.format("+%03d°",
																		formattedAngle));
											} else {
												seekBarLayout.previewTextView
														.setText(String
																.format("-%03d°",
																		formattedAngle));
											}
										}
									}
								});
						addView(seekBarLayout);
					}
				}
			});
			textToolbar.styleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeToolbarTools();
					
					showTextStyleDialog();
				}
			});
			textToolbar.moveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeToolbarTools();
					// The move panel becomes the bottom tool view, and the toolbar is removed so
					// only the panel shows. A later removeToolbarTools call takes the panel away
					// through additionallView.
					MoveLayout moveLayout = new MoveLayout(getContext());
					moveLayout.setMoveEventListener(new MoveLayout.MoveEventListener() {
						@Override
						public void onMove(int x, int y) {
							if (selectedTextImageView != null) {
								// Updating currentX/currentY as well as the bounds keeps onLayout
								// from moving the text back on the next pass.
								selectedTextImageView.currentX += x;
								selectedTextImageView.currentY += y;
								updateTextImageViewLayout();
							}
						}
						@Override
						public void onCenterizeHorizontal() {
							if (selectedTextImageView != null) {
								// Centers against the whole layout width, not the image bounds.
								selectedTextImageView.currentX = (int) ((getWidth() - selectedTextImageView.getWidth()) * 0.5f);
								updateTextImageViewLayout();
							}
						}
						@Override
						public void onCenterizeVertical() {
							if (selectedTextImageView != null) {
								selectedTextImageView.currentY = (int) ((getHeight() - selectedTextImageView.getHeight()) * 0.5f);
								updateTextImageViewLayout();
							}
						}
						private void updateTextImageViewLayout() {
							// Lays the view out directly, so it moves at once without waiting for
							// a layout pass.
							selectedTextImageView.layout(selectedTextImageView.currentX,
									selectedTextImageView.currentY, selectedTextImageView.currentX
									+ selectedTextImageView.getWidth(),
									selectedTextImageView.currentY + selectedTextImageView.getHeight());
						}
					});
					addView(moveLayout);
					additionallView = moveLayout;
					if (textToolbar != null) {
						removeView(textToolbar);
						textToolbar = null;
					}
				}
			});

			addView(textToolbar);
		}
	}
	
	public void removeTextToolbar() {
		// Hides the toolbar and tools and removes the editing border, but keeps the selection;
		// callers that deselect clear the field themselves.
		if (selectedTextImageView != null) {
			selectedTextImageView.isEditing = false;
			selectedTextImageView.setBackgroundResource(0);
		}
		
		if (textToolbar != null) {
			removeView(textToolbar);
			textToolbar = null;
		}
		
		removeToolbarTools();
	}
	
	private void removeToolbarTools() {
		// Remove toolbar tools
		if (textToolbar != null) {
			textToolbar.unselectAllButtons();
		}
		if (seekBarLayout != null) {
			removeView(seekBarLayout);
			seekBarLayout = null;
		}
		if (additionallView != null) {
			removeView(additionallView);
			additionallView = null;
		}
	}
	
	private void showTextStyleDialog() {
		if (selectedTextImageView != null) {
			final Context context = getContext();
			// The text's position relative to the image lets the style preview show it over the
			// same spot of the picture.
			final int currentX = selectedTextImageView.getLeft() - imageView.getLeft();
			final int currentY = selectedTextImageView.getTop() - imageView.getTop();
			final TextStyleLayout layout = new TextStyleLayout(context, 
					selectedTextImageView, previewImageBitmap, currentX, currentY);
			layout.setId(200);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setView(layout);
			dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
         public void onClick(final DialogInterface dialog, final int which) {
         	// Style changes reach the real text only through Done; Cancel leaves the selected text
         	// untouched.
         	PreviewLayout.this.updateTextImageView(layout.textImageView);
         }
     		});
			dialogBuilder.setNegativeButton(R.string.cancel, null);
			final Dialog dialog = dialogBuilder.create();
			dialog.show();
		}
	}
	
	private void updateTextImageView(TextImageView textPreview) {
		// Copy style attributes to the selected TextImageView
		if (selectedTextImageView != null && textPreview != null) {
			// Set all text attributes
			selectedTextImageView.setTextColor(textPreview.getTextColor());
			selectedTextImageView.setThemeTextColor(textPreview.getThemeTextColor());
			selectedTextImageView.shadowRadius = textPreview.shadowRadius;
			selectedTextImageView.shadowX = textPreview.shadowX;
			selectedTextImageView.shadowY = textPreview.shadowY;
			selectedTextImageView.shadowColor = textPreview.shadowColor;
			selectedTextImageView.setStrokeWidthScale(textPreview.getStrokeWidthScale());
			selectedTextImageView.setStrokeColor(textPreview.getStrokeColor());
			selectedTextImageView.setBackgroundColor(textPreview.getBackgroundColor());
			selectedTextImageView.setBackgroundOffsetX(textPreview.getBackgroundOffsetX());
			selectedTextImageView.setBackgroundOffsetY(textPreview.getBackgroundOffsetY());
			selectedTextImageView.setBackgroundCornerRadius(textPreview.getBackgroundCornerRadius());
			selectedTextImageView.setLineSpacing(textPreview.getLineSpacing());
			selectedTextImageView.setKerning(textPreview.getKerning());
			selectedTextImageView.setCurvingAngle(textPreview.getCurvingAngle());
			// Save current state of the view
			selectedTextImageView.saveCurrentState(getContext());
			// Resize view based on new attributes
			selectedTextImageView.requestLayout();
			// requestLayout handles attributes that change the view's size, and invalidate redraws
			// it with the new style.
			selectedTextImageView.invalidate();
		}
	}
	
	public void setOnTouchImageListener(OnTouchImageListner l) {
		touchImageListner = l;
	}
	
	/**
	 * Receives touch-ups on the layout area outside the texts.
	 */
	public interface OnTouchImageListner extends EventListener {
		void onTouch(PreviewLayout view);
	}

}
