/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: finds a screen's layout by its
 * class name and binds @FFViewInject fields and their click handlers.
 */
package com.galberio.easyandroid;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.galberio.easyandroid.annotation.FFViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

class FFInjector {

	/** XxxActivity -> activity_xxx, XxxFragment -> fragment_xxx; 0 when there is none. */
	static int layoutOf(Context context, Class<?> cls, String suffix) {
		String name = cls.getSimpleName();
		if (name.endsWith(suffix)) {
			name = name.substring(0, name.length() - suffix.length());
		}
		String layout = suffix.toLowerCase(Locale.US) + "_" + name.toLowerCase(Locale.US);
		return context.getResources().getIdentifier(layout, "layout", context.getPackageName());
	}

	static void inject(final Object target, View root) {
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				FFViewInject inject = field.getAnnotation(FFViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				bind(target, view, inject);
			}
		}
	}

	private static void bind(final Object target, View view, FFViewInject inject) {
		if (!inject.click().equals("")) {
			final Method method = method(target, inject.click(), View.class);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(method, target, v);
				}
			});
		}
		if (!inject.itemClick().equals("")) {
			final Method method = method(target, inject.itemClick(), AdapterView.class, View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					call(method, target, parent, v, position, id);
				}
			});
		}
		if (!inject.itemLongClick().equals("")) {
			final Method method = method(target, inject.itemLongClick(), AdapterView.class, View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					return Boolean.TRUE.equals(call(method, target, parent, v, position, id));
				}
			});
		}
	}

	private static Method method(Object target, String name, Class<?>... types) {
		try {
			return target.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object call(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
