/*
 * Turns a content stream into a list of package operators on first use, then serves them one at a
 * time from a cursor. reset and hasTransparency rebuild the list when it is missing or was built
 * under another document.textMode, and reset sets the cursor back to the start; getOperator builds
 * the list only when it is missing. While building, the code keeps its own graphics state and path
 * buffers and a q/Q stack. Any operator that fails to parse or execute is skipped, and a stream
 * that fails to parse yields an empty list. Forms and tiling patterns become nested PdfContent
 * objects registered through PdfViewerAPI.add, and a transparent nested form marks this content
 * transparent too.
 */
package com.obbetra.pdfviewer;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDIndexed;
import org.apache.pdfbox.pdmodel.graphics.color.PDPattern;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDTransparencyGroupAttributes;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDInlineImage;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDAbstractPattern;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDShadingPattern;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType1;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2;
import org.apache.pdfbox.util.Matrix;

/**
 * Part of the stand-in for the native PdfViewerAPI engine (see PdfViewerAPI): the content of a
 * page, form or tiling pattern. It reads the content stream with PDFBox's parser and interprets it
 * with a small graphics state of its own, handing out the package's operator objects in content
 * order. Paths, text and images are given in the current user space: the transformation itself
 * lives in the Graphics2D that the operators draw on.
 */
final class PdfContent {
	/** PdfBlendMode's constants are the positions of the names here; Compatible is Normal. */
	private static final List<String> BLEND_MODES = Arrays.asList("Normal", "Multiply", "Screen", "Overlay", "Darken",
			"Lighten", "ColorDodge", "ColorBurn", "HardLight", "SoftLight", "Difference", "Exclusion", "Hue", "Saturation",
			"Color", "Luminosity");

	/**
	 * The part of the PDF graphics state that the operators need; q copies it and Q takes the copy
	 * back.
	 */
	static final class State implements Cloneable {
		PDColorSpace fillSpace = PDDeviceGray.INSTANCE;
		PDColorSpace strokeSpace = PDDeviceGray.INSTANCE;
		float[] fillRGB = { 0, 0, 0 };
		float[] strokeRGB = { 0, 0, 0 };
		PdfPaintResource fillPattern;
		PdfPaintResource strokePattern;
		float fillAlpha = 1;
		float strokeAlpha = 1;
		float lineWidth = 1;
		int lineCap;
		int lineJoin;
		float miterLimit = 10;
		float[] dash;
		float dashPhase;
		float charSpacing;
		float wordSpacing;
		float horizontalScaling = 1;
		float leading;
		float rise;
		int renderMode;
		PDFont font;
		float fontSize;

		State copy() {
			try {
				return (State) clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	final PdfViewerAPI.Document document;
	/** The page, or null for a form or pattern. */
	final PDPage page;
	private final PDContentStream stream;
	private final PDResources resources;
	private final State initial;

	private List<PdfOperator> operators;
	private boolean operatorsTextMode;
	private int next;
	private boolean transparency;

	// interpreter state
	private State gs;
	private Deque<State> stack;
	private List<Float> pathX;
	private List<Float> pathY;
	private List<Byte> pathTypes;
	private float currentX;
	private float currentY;
	private int clipWinding;
	private AffineTransform textMatrix;
	private AffineTransform lineMatrix;
	private boolean textClip;
	private Map<PDFont, PdfFontResource> fonts;
	/** The fonts whose text is drawn as glyph ids of their embedded program */
	private Set<PDFont> glyphFonts;

	/**
	 * @param initial the graphics state at the start of the content, or null for the default one
	 */
	PdfContent(PdfViewerAPI.Document document, PDPage page, PDContentStream stream, PDResources resources, State initial) {
		this.document = document;
		this.page = page;
		this.stream = stream;
		this.resources = resources == null ? new PDResources() : resources;
		this.initial = initial == null ? new State() : initial;
	}

	synchronized void reset() {
		if (operators == null || operatorsTextMode != document.textMode)
			interpret();
		next = 0;
	}

	synchronized PdfOperator getOperator() {
		if (operators == null)
			interpret();
		return next < operators.size() ? operators.get(next++) : null;
	}

	synchronized boolean hasTransparency() {
		if (operators == null || operatorsTextMode != document.textMode)
			reset();
		return transparency;
	}

	private void interpret() {
		operators = new ArrayList<>();
		operatorsTextMode = document.textMode;
		transparency = false;
		gs = initial.copy();
		stack = new ArrayDeque<>();
		pathX = new ArrayList<>();
		pathY = new ArrayList<>();
		pathTypes = new ArrayList<>();
		clipWinding = -1;
		textMatrix = new AffineTransform();
		lineMatrix = new AffineTransform();
		fonts = new HashMap<>();
		glyphFonts = new HashSet<>();
		List<Object> tokens;
		try {
			tokens = new PDFStreamParser(stream).parse();
		} catch (IOException | RuntimeException e) {
			return;
		}
		List<COSBase> operands = new ArrayList<>();
		for (Object token : tokens) {
			if (token instanceof Operator) {
				try {
					execute((Operator) token, operands);
				} catch (IOException | RuntimeException e) {
					// an operator that can't be read is left out
				}
				operands.clear();
			} else {
				operands.add((COSBase) token);
			}
		}
	}

	private void execute(Operator op, List<COSBase> args) throws IOException {
		switch (op.getName()) {
		case "q":
			stack.push(gs.copy());
			add(new PdfSaveOperator());
			break;
		case "Q":
			if (!stack.isEmpty()) {
				gs = stack.pop();
				add(new PdfRestoreOperator());
			}
			break;
		case "cm":
			add(new PdfTransformOperator(f(args, 0), f(args, 1), f(args, 2), f(args, 3), f(args, 4), f(args, 5)));
			break;
		case "m":
			point(f(args, 0), f(args, 1), 0);
			break;
		case "l":
			point(f(args, 0), f(args, 1), 1);
			break;
		case "c":
			curve(f(args, 0), f(args, 1), f(args, 2), f(args, 3), f(args, 4), f(args, 5));
			break;
		case "v":
			curve(currentX, currentY, f(args, 0), f(args, 1), f(args, 2), f(args, 3));
			break;
		case "y":
			curve(f(args, 0), f(args, 1), f(args, 2), f(args, 3), f(args, 2), f(args, 3));
			break;
		case "h":
			close();
			break;
		case "re":
			float x = f(args, 0), y = f(args, 1), w = f(args, 2), h = f(args, 3);
			point(x, y, 0);
			point(x + w, y, 1);
			point(x + w, y + h, 1);
			point(x, y + h, 1);
			close();
			break;
		case "S":
			paint(false, true, 0);
			break;
		case "s":
			close();
			paint(false, true, 0);
			break;
		case "f":
		case "F":
			paint(true, false, 0);
			break;
		case "f*":
			paint(true, false, 1);
			break;
		case "B":
			paint(true, true, 0);
			break;
		case "B*":
			paint(true, true, 1);
			break;
		case "b":
			close();
			paint(true, true, 0);
			break;
		case "b*":
			close();
			paint(true, true, 1);
			break;
		case "n":
			paint(false, false, 0);
			break;
		case "W":
			clipWinding = 0;
			break;
		case "W*":
			clipWinding = 1;
			break;
		case "g":
		case "G":
			setColor(op.getName().equals("g"), PDDeviceGray.INSTANCE, components(args), null);
			break;
		case "rg":
		case "RG":
			setColor(op.getName().equals("rg"), PDDeviceRGB.INSTANCE, components(args), null);
			break;
		case "k":
		case "K":
			setColor(op.getName().equals("k"), PDDeviceCMYK.INSTANCE, components(args), null);
			break;
		case "cs":
		case "CS":
			PDColorSpace space = resources.getColorSpace((COSName) args.get(0));
			setColor(op.getName().equals("cs"), space, space instanceof PDPattern ? new float[0] : space.getInitialColor().getComponents(), null);
			break;
		case "sc":
		case "scn":
			setColor(true, gs.fillSpace, components(args), name(args));
			break;
		case "SC":
		case "SCN":
			setColor(false, gs.strokeSpace, components(args), name(args));
			break;
		case "w":
			gs.lineWidth = f(args, 0);
			break;
		case "J":
			gs.lineCap = (int) f(args, 0);
			break;
		case "j":
			gs.lineJoin = (int) f(args, 0);
			break;
		case "M":
			gs.miterLimit = f(args, 0);
			break;
		case "d":
			setDash((COSArray) args.get(0), f(args, 1));
			break;
		case "gs":
			setExtGState(resources.getExtGState((COSName) args.get(0)).getCOSObject());
			break;
		case "BT":
			textMatrix = new AffineTransform();
			lineMatrix = new AffineTransform();
			textClip = false;
			break;
		case "ET":
			if (textClip)
				add(new PdfClipTextOperator());
			textClip = false;
			break;
		case "Tf":
			gs.font = resources.getFont((COSName) args.get(0));
			gs.fontSize = f(args, 1);
			break;
		case "Tc":
			gs.charSpacing = f(args, 0);
			break;
		case "Tw":
			gs.wordSpacing = f(args, 0);
			break;
		case "Tz":
			gs.horizontalScaling = f(args, 0) / 100;
			break;
		case "TL":
			gs.leading = f(args, 0);
			break;
		case "Ts":
			gs.rise = f(args, 0);
			break;
		case "Tr":
			gs.renderMode = (int) f(args, 0);
			break;
		case "TD":
			gs.leading = -f(args, 1);
			moveText(f(args, 0), f(args, 1));
			break;
		case "Td":
			moveText(f(args, 0), f(args, 1));
			break;
		case "Tm":
			lineMatrix = new AffineTransform(f(args, 0), f(args, 1), f(args, 2), f(args, 3), f(args, 4), f(args, 5));
			textMatrix = new AffineTransform(lineMatrix);
			break;
		case "T*":
			moveText(0, -gs.leading);
			break;
		case "Tj":
			showText(args);
			break;
		case "TJ":
			showText((COSArray) args.get(0));
			break;
		case "'":
			moveText(0, -gs.leading);
			showText(args);
			break;
		case "\"":
			gs.wordSpacing = f(args, 0);
			gs.charSpacing = f(args, 1);
			moveText(0, -gs.leading);
			showText(args.subList(2, 3));
			break;
		case "Do":
			PDXObject xobject = resources.getXObject((COSName) args.get(0));
			if (xobject instanceof PDImageXObject)
				image((PDImageXObject) xobject);
			else if (xobject instanceof PDFormXObject)
				form((PDFormXObject) xobject);
			break;
		case "BI":
			image(new PDInlineImage(op.getImageParameters(), op.getImageData(), resources));
			break;
		case "sh":
			PdfShadingResource shading = shading(resources.getShading((COSName) args.get(0)));
			if (shading != null)
				add(new PdfShadeOperator(shading));
			break;
		default:
			break;
		}
	}

	private void add(PdfOperator operator) {
		operators.add(operator);
	}

	private static float f(List<COSBase> args, int i) {
		return ((COSNumber) args.get(i)).floatValue();
	}

	private static float[] matrix(Matrix m) {
		double[] flat = new double[6];
		m.createAffineTransform().getMatrix(flat);
		float[] result = new float[6];
		for (int i = 0; i < 6; i++)
			result[i] = (float) flat[i];
		return result;
	}

	private static float[] box(PDRectangle r) {
		return r == null ? null : new float[] { r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY() };
	}

	// paths

	private void point(float x, float y, int type) {
		pathX.add(x);
		pathY.add(y);
		pathTypes.add((byte) type);
		currentX = x;
		currentY = y;
	}

	private void curve(float x1, float y1, float x2, float y2, float x3, float y3) {
		point(x1, y1, 2);
		point(x2, y2, 2);
		point(x3, y3, 2);
	}

	private void close() {
		int last = pathTypes.size() - 1;
		if (last >= 0)
			pathTypes.set(last, (byte) (pathTypes.get(last) | 0x80));
	}

	/**
	 * Ends the path with a fill, a stroke, both or neither; a W or W* before makes it clip too.
	 */
	private void paint(boolean fill, boolean stroke, int winding) {
		int n = pathTypes.size();
		float[] x = new float[n];
		float[] y = new float[n];
		byte[] types = new byte[n];
		for (int i = 0; i < n; i++) {
			x[i] = pathX.get(i);
			y[i] = pathY.get(i);
			types[i] = pathTypes.get(i);
		}
		pathX.clear();
		pathY.clear();
		pathTypes.clear();
		boolean clip = clipWinding >= 0;
		PdfPathResource path = new PdfPathResource(fill ? winding : Math.max(clipWinding, 0), x, y, types);
		clipWinding = -1;
		if (fill && stroke)
			add(new PdfStrokeAndFillOperator(stroke(), strokePaint(), fillPaint(), path, clip));
		else if (fill)
			add(new PdfFillOperator(fillPaint(), path, clip));
		else if (stroke)
			add(new PdfStrokeOperator(stroke(), strokePaint(), path, clip));
		else if (clip)
			add(new PdfClipOperator(path));
	}

	private PdfStrokeResource stroke() {
		return new PdfStrokeResource(gs.lineWidth, gs.lineCap, gs.lineJoin, gs.miterLimit, gs.dash, gs.dashPhase);
	}

	private void setDash(COSArray array, float phase) {
		float[] dash = array.toFloatArray();
		float sum = 0;
		for (float d : dash)
			sum += d;
		gs.dash = sum > 0 ? dash : null;
		gs.dashPhase = phase;
	}

	// colours

	private PdfPaintResource fillPaint() {
		return gs.fillPattern != null ? gs.fillPattern : new PdfColorPaintResource(gs.fillRGB[0], gs.fillRGB[1], gs.fillRGB[2], gs.fillAlpha);
	}

	private PdfPaintResource strokePaint() {
		return gs.strokePattern != null ? gs.strokePattern : new PdfColorPaintResource(gs.strokeRGB[0], gs.strokeRGB[1], gs.strokeRGB[2], gs.strokeAlpha);
	}

	/** The numbers among the operands. */
	private static float[] components(List<COSBase> args) {
		int n = 0;
		float[] numbers = new float[args.size()];
		for (COSBase arg : args) {
			if (arg instanceof COSNumber)
				numbers[n++] = ((COSNumber) arg).floatValue();
		}
		return Arrays.copyOf(numbers, n);
	}

	/** The name among the operands: a pattern's. */
	private static COSName name(List<COSBase> args) {
		return args.isEmpty() || !(args.get(args.size() - 1) instanceof COSName) ? null : (COSName) args.get(args.size() - 1);
	}

	/**
	 * Sets the colour space and the colour: the components, or in a Pattern colour space the
	 * named pattern with the components of an uncoloured one.
	 */
	private void setColor(boolean fill, PDColorSpace space, float[] components, COSName name) throws IOException {
		PdfPaintResource pattern = null;
		float[] rgb = fill ? gs.fillRGB : gs.strokeRGB;
		if (space instanceof PDPattern) {
			if (name != null)
				pattern = pattern((PDPattern) space, name, components);
		} else {
			rgb = space.toRGB(components);
		}
		if (fill) {
			gs.fillSpace = space;
			gs.fillRGB = rgb;
			gs.fillPattern = pattern;
		} else {
			gs.strokeSpace = space;
			gs.strokeRGB = rgb;
			gs.strokePattern = pattern;
		}
	}

	private void setExtGState(COSDictionary ext) {
		gs.strokeAlpha = ext.getFloat(COSName.CA, gs.strokeAlpha);
		gs.fillAlpha = ext.getFloat(COSName.CA_NS, gs.fillAlpha);
		if (gs.strokeAlpha < 1 || gs.fillAlpha < 1)
			transparency = true;
		gs.lineWidth = ext.getFloat(COSName.LW, gs.lineWidth);
		gs.lineCap = ext.getInt(COSName.LC, gs.lineCap);
		gs.lineJoin = ext.getInt(COSName.LJ, gs.lineJoin);
		gs.miterLimit = ext.getFloat(COSName.ML, gs.miterLimit);
		COSBase dash = ext.getDictionaryObject(COSName.D);
		if (dash instanceof COSArray && ((COSArray) dash).getObject(0) instanceof COSArray)
			setDash((COSArray) ((COSArray) dash).getObject(0), ((COSArray) dash).toFloatArray()[1]);
		COSBase bm = ext.getDictionaryObject(COSName.BM);
		if (bm != null) {
			int mode = PdfBlendMode.NORMAL;
			for (COSBase name : bm instanceof COSArray ? (COSArray) bm : Arrays.asList(bm)) {
				int index = name instanceof COSName ? BLEND_MODES.indexOf(((COSName) name).getName()) : -1;
				if (index >= 0 || COSName.getPDFName("Compatible").equals(name)) {
					mode = Math.max(index, 0);
					break;
				}
			}
			add(new PdfBlendModeOperator(mode));
			if (mode != PdfBlendMode.NORMAL)
				transparency = true;
		}
	}

	// text

	private void moveText(float tx, float ty) {
		lineMatrix.translate(tx, ty);
		textMatrix = new AffineTransform(lineMatrix);
	}

	private void showText(List<COSBase> args) throws IOException {
		COSArray array = new COSArray();
		array.add(args.get(0));
		showText(array);
	}

	/**
	 * One PdfTextOperator for the strings of a Tj or TJ, in glyph vector space: font size 1 and y
	 * down, moved to the user space by the text matrix, the font size, the horizontal scaling and
	 * the rise. The text matrix then moves past the text.
	 */
	private void showText(COSArray array) throws IOException {
		PDFont font = gs.font;
		float size = gs.fontSize;
		if (font == null)
			return;
		PdfFontResource resource = fontResource(font);
		boolean glyphs = glyphFonts.contains(font);
		StringBuilder text = new StringBuilder();
		List<Integer> codes = new ArrayList<>();
		List<Float> positions = new ArrayList<>();
		// tx is the advance in text space before horizontal scaling
		float tx = 0;
		for (COSBase element : array) {
			if (element instanceof COSNumber) {
				tx -= ((COSNumber) element).floatValue() / 1000 * size;
				continue;
			}
			if (!(element instanceof COSString))
				continue;
			ByteArrayInputStream in = new ByteArrayInputStream(((COSString) element).getBytes());
			while (in.available() > 0) {
				int before = in.available();
				int code = font.readCode(in);
				float width = font.getDisplacement(code).getX();
				if (size == 0) {
					// nothing to show at size 0; the text matrix still moves
				} else if (glyphs) {
					codes.add(font instanceof PDType0Font ? ((PDType0Font) font).codeToGID(code) : ((PDTrueTypeFont) font).codeToGID(code));
					positions.add(tx / size);
				} else {
					String unicode = font.toUnicode(code);
					if (unicode == null)
						unicode = " ";
					for (int i = 0; i < unicode.length(); i++) {
						if (Character.isSurrogate(unicode.charAt(i)))
							continue;
						text.append(unicode.charAt(i));
						positions.add(tx / size + width * i / unicode.length());
					}
				}
				tx += width * size + gs.charSpacing + (code == 32 && before - in.available() == 1 ? gs.wordSpacing : 0);
			}
		}
		if (!positions.isEmpty()) {
			AffineTransform t = new AffineTransform(textMatrix);
			t.concatenate(new AffineTransform(size * gs.horizontalScaling, 0, 0, -size, 0, gs.rise));
			float[] x = new float[positions.size()];
			float[] y = new float[x.length];
			for (int i = 0; i < x.length; i++)
				x[i] = positions.get(i);
			int mode = gs.renderMode & 3;
			boolean fill = mode == 0 || mode == 2;
			boolean stroke = mode == 1 || mode == 2;
			boolean clip = gs.renderMode >= 4 && gs.renderMode <= 7;
			textClip |= clip;
			float m00 = (float) t.getScaleX(), m10 = (float) t.getShearY(), m01 = (float) t.getShearX();
			float m11 = (float) t.getScaleY(), m02 = (float) t.getTranslateX(), m12 = (float) t.getTranslateY();
			if (glyphs)
				add(new PdfTextOperator(resource, codes.stream().mapToInt(Integer::intValue).toArray(), x, y, stroke ? stroke() : null,
						stroke ? strokePaint() : null, fill ? fillPaint() : null, clip, m00, m10, m01, m11, m02, m12));
			else
				add(new PdfTextOperator(resource, text.toString(), x, y, stroke ? stroke() : null, stroke ? strokePaint() : null,
						fill ? fillPaint() : null, clip, m00, m10, m01, m11, m02, m12));
		}
		textMatrix.translate(tx * gs.horizontalScaling, 0);
	}

	/**
	 * The embedded TrueType program (FontFile2) of a TrueType font or a Type 0 font over one, or
	 * null.
	 */
	private static PDStream trueTypeProgram(PDFont font) {
		boolean trueType = font instanceof PDTrueTypeFont
				|| font instanceof PDType0Font && ((PDType0Font) font).getDescendantFont() instanceof PDCIDFontType2;
		PDFontDescriptor descriptor = font.getFontDescriptor();
		return trueType && descriptor != null ? descriptor.getFontFile2() : null;
	}

	/**
	 * The font's resource, made once per font: with the text mode off, its embedded TrueType
	 * program if Java loads it, else (text mode, no program, or one such as a subset without a name
	 * table) the font by name, which draws the text as Unicode.
	 */
	private PdfFontResource fontResource(PDFont font) throws IOException {
		PdfFontResource resource = fonts.get(font);
		if (resource == null) {
			PDStream program = document.textMode ? null : trueTypeProgram(font);
			byte[] bytes = program == null ? null : program.toByteArray();
			if (bytes != null) {
				try {
					Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(bytes));
					resource = new PdfFontResource(2, bytes);
					glyphFonts.add(font);
				} catch (FontFormatException | IOException e) {
					// drawn by name below
				}
			}
			if (resource == null)
				resource = namedFont(font);
			fonts.put(font, resource);
		}
		return resource;
	}

	/**
	 * The font by family and face, read from the base font name ("ABCDEF+Family-Face") and the
	 * descriptor.
	 */
	private static PdfFontResource namedFont(PDFont font) {
		String name = font.getName() == null ? "Dialog" : font.getName();
		name = name.substring(name.indexOf('+') + 1);
		String[] parts = name.split("[-,]", 2);
		String style = parts.length > 1 ? parts[1] : "";
		PDFontDescriptor descriptor = font.getFontDescriptor();
		boolean bold = style.contains("Bold") || descriptor != null && (descriptor.isForceBold() || descriptor.getFontWeight() >= 700);
		boolean italic = style.contains("Italic") || style.contains("Oblique") || descriptor != null && descriptor.isItalic();
		return new PdfFontResource(parts[0], bold ? (italic ? "BoldItalic" : "Bold") : (italic ? "Italic" : "Regular"));
	}

	// images and forms

	private void image(PDImage image) throws IOException {
		boolean interpolate = image.getInterpolate();
		if (image.isStencil()) {
			byte[] data = image.createInputStream().readAllBytes();
			COSArray decode = image.getDecode();
			if (decode != null && decode.size() > 0 && decode.toFloatArray()[0] == 1) {
				for (int i = 0; i < data.length; i++)
					data[i] = (byte) ~data[i];
			}
			add(new PdfImageMaskOperator(new PdfImageResource(image.getWidth(), image.getHeight(), data, interpolate), fillPaint()));
			return;
		}
		COSDictionary dictionary = image.getCOSObject();
		boolean plain = !dictionary.containsKey(COSName.MASK) && !dictionary.containsKey(COSName.SMASK) && image.getDecode() == null
				&& "png".equals(image.getSuffix());
		PDColorSpace space = image.getColorSpace();
		int bits = image.getBitsPerComponent();
		PdfImageResource resource;
		if (plain && bits == 8 && (space instanceof PDDeviceGray || space instanceof PDDeviceRGB)) {
			byte[] data = image.createInputStream().readAllBytes();
			resource = new PdfImageResource(image.getWidth(), image.getHeight(), 8, space.getNumberOfComponents(), data, null, interpolate);
		} else if (plain && space instanceof PDIndexed) {
			int[] palette = new int[1 << bits];
			for (int i = 0; i < palette.length; i++)
				palette[i] = rgb(space.toRGB(new float[] { i })) & 0xFFFFFF;
			byte[] data = image.createInputStream().readAllBytes();
			resource = new PdfImageResource(image.getWidth(), image.getHeight(), bits, 1, data, palette, interpolate);
		} else {
			BufferedImage awt = image.getImage();
			int[] pixels = awt.getRGB(0, 0, awt.getWidth(), awt.getHeight(), null, 0, awt.getWidth());
			resource = new PdfImageResource(awt.getWidth(), awt.getHeight(), pixels, interpolate);
		}
		add(new PdfImageOperator(resource));
	}

	/**
	 * A form, or a transparency group, with content of its own: its resources, or these where it
	 * has none, and the graphics state of the Do (alpha back at 1 inside a group).
	 */
	private void form(PDFormXObject form) {
		PDTransparencyGroupAttributes group = form.getGroup();
		boolean transparencyGroup = group != null && COSName.TRANSPARENCY.equals(group.getCOSObject().getCOSName(COSName.S));
		State state = gs.copy();
		if (transparencyGroup) {
			state.fillAlpha = 1;
			state.strokeAlpha = 1;
		}
		PdfContent content = new PdfContent(document, null, form, form.getResources() == null ? resources : form.getResources(), state);
		PdfFormResource resource = new PdfFormResource(PdfViewerAPI.add(content), box(form.getBBox()));
		float[] m = matrix(form.getMatrix());
		if (transparencyGroup) {
			add(new PdfGroupOperator(resource, m[0], m[1], m[2], m[3], m[4], m[5], Math.round(gs.fillAlpha * 255), group.isIsolated(),
					group.isKnockout()));
			transparency = true;
		} else {
			add(new PdfFormOperator(resource, m[0], m[1], m[2], m[3], m[4], m[5]));
		}
		transparency |= content.hasTransparency();
	}

	// shadings and patterns

	/** A colour as opaque ARGB. */
	private static int rgb(float[] rgb) {
		int r = Math.round(Math.max(0, Math.min(1, rgb[0])) * 255);
		int g = Math.round(Math.max(0, Math.min(1, rgb[1])) * 255);
		int b = Math.round(Math.max(0, Math.min(1, rgb[2])) * 255);
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	/**
	 * The shading with its function sampled into ARGB colours; null for the mesh shadings, which
	 * have no class in the package.
	 */
	private static PdfShadingResource shading(PDShading shading) throws IOException {
		PDColorSpace space = shading.getColorSpace();
		float[] bbox = box(shading.getBBox());
		int background = shading.getBackground() == null ? 0 : rgb(space.toRGB(shading.getBackground().toFloatArray()));
		boolean antialias = shading.getAntiAlias();
		int type = shading.getShadingType();
		if (type == PDShading.SHADING_TYPE1) {
			PDShadingType1 type1 = (PDShadingType1) shading;
			float[] domain = type1.getDomain() == null ? new float[] { 0, 1, 0, 1 } : type1.getDomain().toFloatArray();
			int[] table = new int[256 * 256];
			for (int j = 0; j < 256; j++) {
				for (int i = 0; i < 256; i++) {
					float x = domain[0] + (domain[1] - domain[0]) * i / 255;
					float y = domain[2] + (domain[3] - domain[2]) * j / 255;
					table[j * 256 + i] = rgb(space.toRGB(shading.evalFunction(new float[] { x, y })));
				}
			}
			float[] m = matrix(type1.getMatrix());
			return new PdfShading1Resource(domain[0], domain[2], domain[1], domain[3], m[0], m[1], m[2], m[3], m[4], m[5], table, bbox,
					background, antialias);
		}
		if (type != PDShading.SHADING_TYPE2 && type != PDShading.SHADING_TYPE3)
			return null;
		PDShadingType2 axial = (PDShadingType2) shading;
		float[] domain = axial.getDomain() == null ? new float[] { 0, 1 } : axial.getDomain().toFloatArray();
		int[] table = new int[256];
		for (int i = 0; i < 256; i++)
			table[i] = rgb(space.toRGB(shading.evalFunction(domain[0] + (domain[1] - domain[0]) * i / 255)));
		float[] c = axial.getCoords().toFloatArray();
		COSArray extend = axial.getExtend();
		boolean extend0 = extend != null && extend.size() > 1 && COSBoolean.TRUE.equals(extend.getObject(0));
		boolean extend1 = extend != null && extend.size() > 1 && COSBoolean.TRUE.equals(extend.getObject(1));
		if (type == PDShading.SHADING_TYPE2)
			return new PdfShading2Resource(c[0], c[1], c[2], c[3], extend0, extend1, table, bbox, background, antialias);
		return new PdfShading3Resource(c[0], c[1], c[3], c[4], c[2], c[5], extend0, extend1, table, bbox, background, antialias);
	}

	/**
	 * The paint of a tiling pattern, with its own content, or of a shading pattern.
	 */
	private PdfPaintResource pattern(PDPattern space, COSName name, float[] components) throws IOException {
		PDAbstractPattern pattern = resources.getPattern(name);
		float[] m = matrix(pattern.getMatrix());
		if (pattern instanceof PDTilingPattern) {
			PDTilingPattern tiling = (PDTilingPattern) pattern;
			PdfColorPaintResource color = null;
			if (tiling.getPaintType() == PDTilingPattern.PAINT_UNCOLORED) {
				float[] rgb = space.getUnderlyingColorSpace().toRGB(components);
				color = new PdfColorPaintResource(rgb[0], rgb[1], rgb[2], 1);
			}
			PdfContent content = new PdfContent(document, null, tiling, tiling.getResources() == null ? resources : tiling.getResources(), null);
			PdfFormResource form = new PdfFormResource(PdfViewerAPI.add(content), box(tiling.getBBox()));
			return new PdfPatternPaintResource(form, color, tiling.getXStep(), tiling.getYStep(), m[0], m[1], m[2], m[3], m[4], m[5]);
		}
		PdfShadingResource shading = shading(((PDShadingPattern) pattern).getShading());
		return shading == null ? null : new PdfShadingPaintResource(shading, m[0], m[1], m[2], m[3], m[4], m[5]);
	}
}
