/*
 * Runs a two-stage sign-in: the user types an email, receives a six-digit code, and enters it in
 * six single-digit fields. The get-code button sends an action 0 request. The code fields fill
 * codeDigits and, on the sixth digit, submitCode turns them into the int code. The check button
 * sends action 1, and a "1" reply calls completeLogin, which saves preferences and sends action 2.
 * The reply to action 2 goes to LoginHelper.handleLoginResponse, which decides whether
 * MainActivity or AddressActivity opens. sendRequest disables both buttons for each call, and its
 * callback posts LoginEnableRunnable back on the UI thread.
 */
package app.lanlelin.satoshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.directory.AppUtils;
import app.directory.LoginEnableRunnable;
import app.directory.LoginEmailDialogRunnable;
import app.directory.LoginHideViewRunnable;
import app.directory.LoginHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class LoginActivity extends AppCompatActivity {
	public LinearProgressIndicator progressBar;
	
	/**
	 * Slot i holds the field whose tag is i+1. codeDigits is the parallel array of typed digits
	 * and starts as all nulls.
	 */
	public EditText[] codeFields;
	public String[] codeDigits;
	public EditText emailField;
	public View codeView;
	public TextView enterEmailLabel, enterCodeLabel;
	public Button getCodeButton, checkCodeButton;
	public String email;
	/**
	 * -1 means no complete code is held. submitCode sets it, and clearFieldsFrom resets it to -1.
	 */
	public int code = -1;
	public Drawable focusedBackground, normalBackground;
	
	/**
	 * Counts action 1 requests. Presses one to six send a request and raise it from 0 to 6; the
	 * seventh press finds 6 > 5 and leaves the screen instead.
	 */
	public int attempts = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			AppUtils.prepareActivity(this);
			getWindow().setAllowEnterTransitionOverlap(true);
			setContentView(R.layout.login);
			
			getCodeButton = findViewById(R.id.getcode);
			getCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						AppUtils.hideKeyboard(LoginActivity.this, emailField);
						String enteredEmail = emailField.getText().toString().trim();
						
						if (!enteredEmail.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
							AppUtils.showMessage(LoginActivity.this, getResources().getString(R.string.bademail));
						} else {
							// Disabling the field keeps the address fixed, because later requests
							// reuse the stored email rather than rereading the field.
							emailField.setEnabled(false);
							sendRequest("https://app.example/api/?ac=0&ema=" + Uri.encode(enteredEmail) + AppUtils.urlParams(LoginActivity.this), 0);
							email = enteredEmail;
						}
					} catch (Exception e) {
						
					}
				}
			});
			
			checkCodeButton = findViewById(R.id.checkcode);
			checkCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Still -1 when fewer than six digits were typed, or after any clear.
						if (code == -1) {
							AppUtils.showMessage(LoginActivity.this, getResources().getString(R.string.whatcode));
						} else {
							if (attempts > 5) {
								AppUtils.hideKeyboard(LoginActivity.this, codeFields[5]);
								onBackPressed();
							} else {
								AppUtils.hideKeyboard(LoginActivity.this, codeFields[5]);
								// Leading zeros are lost here: digits 0,1,2,3,4,5 parse to 12345,
								// and "12345" is what gets sent.
								String the_code = Uri.encode(String.valueOf(code));
								sendRequest("https://app.example/api/?ac=1&ema=" + Uri.encode(email) + "&cod=" + the_code + AppUtils.urlParams(LoginActivity.this), 1);
								attempts++;
							}
						}
					} catch (Exception ignored) {
					
					}
				}
			});
			
			checkCodeButton.setVisibility(View.GONE);
			
			// Both arrays must exist before bindCodeFields, because the listeners it attaches
			// index into them.
			codeFields = new EditText[6];
			codeDigits = new String[6];
			
			focusedBackground = AppCompatResources.getDrawable(this, R.drawable.numberborder);
			normalBackground = AppCompatResources.getDrawable(this, R.drawable.number);
			
			bindCodeFields();
			
			enterEmailLabel = findViewById(R.id.enteremail);
			enterCodeLabel = findViewById(R.id.entercode);
			enterCodeLabel.setVisibility(View.GONE);
			
			emailField = findViewById(R.id.myemail);
			
			codeView = findViewById(R.id.mycode);
			codeView.setVisibility(View.GONE);
			
			enterEmailLabel.setVisibility(View.VISIBLE);
			emailField.requestFocus();
			
			progressBar = findViewById(R.id.progress);
			progressBar.setVisibility(View.GONE);
			
		} catch (Exception ignored) {
		
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		getOnBackPressedDispatcher().onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Does nothing if the field's tag is not numeric. Otherwise it resets every field to the
	 * normal background and then highlights only t, so exactly one field looks focused.
	 */
	public void focusCodeField(EditText t) {
		try {
			// throws when the tag is not a number
			Integer.parseInt(t.getTag().toString());
			t.requestFocus();
			try {
				for (int b = 0; b < codeFields.length; b++) {
					codeFields[b].setBackground(normalBackground);
				}
			} catch (Exception ignored) {
			}
			t.setBackground(focusedBackground);
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Turning the focus flags off and back on again makes the last field give up focus. The six
	 * digit strings are then concatenated. A slot that never got a digit adds "null" or "", so
	 * parseInt throws and the catch clears every field.
	 */
	public void submitCode() {
		try {
			for (int b = 0; b < codeFields.length; b++) {
				codeFields[b].setBackground(normalBackground);
			}
		} catch (Exception ignored) {
		}
		try {
			AppUtils.hideKeyboard(this, codeFields[5]);
			EditText t = codeFields[5];
			try {
				t.setFocusableInTouchMode(false);
				t.setFocusable(false);
				t.setFocusableInTouchMode(true);
				t.setFocusable(true);
			} catch (Exception ex) {
			}
			String c = "";
			for (int b = 0; b < 6; b++) {
				c += codeDigits[b];
			}
			code = Integer.parseInt(c);
		} catch (Exception ignored) {
			clearFieldsFrom(0);
		}
	}
	
	/**
	 * action 0 asks for a code, 1 checks it and 2 completes login. The call is queued on OkHttp's
	 * background thread, so every view change in the callback is posted with runOnUiThread.
	 */
	public void sendRequest(String url, int action) {
		try {
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ignored) {
		}
		try {
			getCodeButton.setEnabled(false);
			checkCodeButton.setEnabled(false);
		} catch (Exception ignored) {
		}
		
		try {
			// Build HTTP request
			OkHttpClient httpClient = new OkHttpClient();
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			Call call = httpClient.newCall(builder.build());
			
			final Activity loginActivity = this;
			
			Callback callback = new Callback() {
				@Override
				public void onFailure(Call httpCall, IOException e) {
					AppUtils.showConnectionError(loginActivity);
					if (progressBar != null) {
						try {
							runOnUiThread(new LoginHideViewRunnable(LoginActivity.this));
						} catch (Exception ignored) {
						}
					}
					try {
						runOnUiThread(new LoginEnableRunnable(LoginActivity.this));
					} catch (Exception ignored) {
					}
				}
				
				@Override
				public void onResponse(Call httpCall, Response response) throws IOException {
					if (progressBar != null) {
						try {
							runOnUiThread(new LoginHideViewRunnable(LoginActivity.this));
						} catch (Exception ignored) {
						}
					}
					try {
						runOnUiThread(new LoginEnableRunnable(LoginActivity.this));
					} catch (Exception ignored) {
					}
					// A non-2xx status shows a connection error; a 2xx status with a missing body
					// goes to showError for the action instead.
					if (response.isSuccessful()) {
						ResponseBody body = response.body();
						if (body == null) {
							showError(action);
							return;
						}
						String raw = body.string();
						raw = raw.trim();
						// The action 2 reply is judged by LoginHelper. With a saved "mylnaddress"
						// preference, MainActivity replaces the whole task; without it,
						// AddressActivity opens on top. If handleLoginResponse returns false,
						// nothing is opened here.
						if (action == 2) {
							boolean ok = LoginHelper.handleLoginResponse(loginActivity, raw);
							boolean configuredAddressExists = false;
							try {
								configuredAddressExists = !AppUtils.isEmpty(AppUtils.getPref(LoginActivity.this, "mylnaddress"));
							} catch (Exception ignored) {
							}
							if (ok && configuredAddressExists) {
								Activity self = LoginActivity.this;
								try {
									Intent intent = new Intent(self, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									self.startActivity(intent);
								} catch (Exception ignored) {
								}
							} else if (ok) {
								Activity self = LoginActivity.this;
								try {
									self.startActivity(new Intent(self, AddressActivity.class), AppUtils.getTransitionOptions(self));
								} catch (Exception ignored) {
								}
							}
						} else {
							// For actions 0 and 1, only a trimmed body of exactly "1" counts as
							// success.
							if ("1".equals(raw)) {
								LoginActivity self = LoginActivity.this;
								if (action == 0) {
									try {
										self.runOnUiThread(new LoginEmailDialogRunnable(LoginActivity.this));
									} catch (Exception ignored) {
									}
								} else if (action == 1) {
									try {
										// completeLogin's request touches views, so it runs on the
										// UI thread.
										self.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												completeLogin();
											}
										});
									} catch (Exception ignored) {
									}
								}
							} else {
								showError(action);
							}
						}
					} else {
						AppUtils.showConnectionError(loginActivity);
					}
					AppUtils.closeResponse(response);
				}
				
			};
			
			call.enqueue(callback);
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Actions 0 and 2 share the bad-request message. Action 1 also clears all six fields, and
	 * other values show nothing. clearFieldsFrom posts its own UI work, so this can run on the
	 * callback thread.
	 */
	public void showError(int action) {
		try {
			switch (action) {
				case 2:
				case 0:
					AppUtils.showMessage(this, getResources().getString(R.string.badrequest));
					break;
				case 1:
					AppUtils.showMessage(this, getResources().getString(R.string.badcode));
					clearFieldsFrom(0);
					break;
			}
		} catch (Exception ignored) {
		
		}
	}
	
	/**
	 * The preferences are written before the action 2 request, so they stay saved even if that
	 * request fails.
	 */
	public void completeLogin() {
		try {
			String the_code = String.valueOf(code);
			AppUtils.setPref(this, "onboard", "ok");
			AppUtils.setPref(this, "myemail", email);
			AppUtils.setPref(this, "mycode", the_code);
			String url = "https://app.example/api/?ac=2&ema=" + Uri.encode(email) + "&cod=" + Uri.encode(the_code) + AppUtils.urlParams(this);
			sendRequest(url, 2);
		} catch (Exception ignored) {
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void attachFieldListeners(EditText field) {
		try {
			int index = Integer.parseInt(field.getTag().toString()) - 1;
			if (index < 0 || index >= 6) {
				return;
			}
			field.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					boolean focused = view.isFocused();
					Integer.parseInt(view.getTag().toString());
					if (!focused) {
						clearFieldsFrom(index);
					}
					return false;
				}
				
			});
			field.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				}
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Clearing a field reports count 0, so clearFieldsFrom's setText("") never
					// stores a digit or moves focus. Text that is not numeric is ignored.
					if (count > 0) {
						try {
							Integer.parseInt(s.toString());
							codeDigits[index] = s.toString();
							// The sixth field triggers submitCode; any earlier field moves focus
							// to the next one.
							if (index == 5) {
								submitCode();
							} else {
								focusCodeField(codeFields[index + 1]);
							}
						} catch (Exception ignored) {
						}
					}
				}
			});
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Every field must be looked up before any listener is attached, because each listener moves
	 * focus to codeFields[index + 1]. A null transformation method removes any masking, so the
	 * digits show as typed.
	 */
	public void bindCodeFields() {
		try {
			codeFields[0] = findViewById(R.id.code1);
			codeFields[1] = findViewById(R.id.code2);
			codeFields[2] = findViewById(R.id.code3);
			codeFields[3] = findViewById(R.id.code4);
			codeFields[4] = findViewById(R.id.code5);
			codeFields[5] = findViewById(R.id.code6);
			codeFields[0].setTransformationMethod(null);
			codeFields[1].setTransformationMethod(null);
			codeFields[2].setTransformationMethod(null);
			codeFields[3].setTransformationMethod(null);
			codeFields[4].setTransformationMethod(null);
			codeFields[5].setTransformationMethod(null);
			attachFieldListeners(codeFields[0]);
			attachFieldListeners(codeFields[1]);
			attachFieldListeners(codeFields[2]);
			attachFieldListeners(codeFields[3]);
			attachFieldListeners(codeFields[4]);
			attachFieldListeners(codeFields[5]);
		} catch (Exception ignored) {
		
		}
	}
	
	/**
	 * Example: index 2 keeps the first two digits, empties the fields tagged 3 to 6 and focuses
	 * the third one. code becomes -1 in every case, so the check button asks for the code again.
	 */
	public void clearFieldsFrom(int index) {
		if (index < 0 || index >= codeFields.length) {
			return;
		}
		final int clearFromIndex = index;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					code = -1;
					for (int i = clearFromIndex; i < codeFields.length; i++) {
						codeFields[i].setText("");
						codeDigits[i] = "";
					}
					focusCodeField(codeFields[clearFromIndex]);
				} catch (Exception ignored) {
				}
			}
		});
	}
	
}
