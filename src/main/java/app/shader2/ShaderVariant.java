/*
 * Builds one of several fixed OpenGL ES shader programs, picked by an integer index, as GLSL ES
 * 1.00 source text (attribute, varying and precision qualifiers). The constructor passes a display
 * name up to ShaderProgram, then switches on the same index to turn on inherited feature flags and
 * to register float or vector uniform names with their default values. buildSources later switches
 * on the stored index and writes the vertexSource and fragmentSource strings. The two switches
 * have to agree case by case, because the uniform names registered in Java, such as specFactor,
 * specAmnt, addMult and outlineColor, are the names the matching GLSL declares.
 */
package app.shader2;

import app.shader.ShaderProgram;

/**
 * One of eleven fixed shader programs chosen by variantIndex. The constructor sets the name, the
 * uniform flags and the parameter defaults, and buildSources supplies the matching GLSL pair.
 */
public final class ShaderVariant extends ShaderProgram
{
	/**
	 * buildSources reads this to pick the GLSL pair that matches the flags and uniforms the
	 * constructor set. Because the field is final, the constructor and buildSources cannot see two
	 * different values.
	 */
	public final int variantIndex;
	
	/**
	 * Each case turns on flags with chained assignment, where a=b=c=true sets every named flag to
	 * true. It then registers uniforms as parallel arrays, so the i-th name receives the i-th
	 * default value. For example, case 4 gives addMult=1, specFactor=8 and specAmt=0.25.
	 */
	public ShaderVariant(int variantIndex)
	{
		// The name comes from a static helper because Java allows no instance code to run before
		// the super call.
		super(shaderName(variantIndex));
		// The final field is assigned in the switch header, so it is set exactly once before any
		// branch runs, and buildSources later dispatches on the same value.
		switch(this.variantIndex = variantIndex){
		// Index 0 lands here, as does any index that no case lists. The glass variant turns on
		// seven flags and registers four floats.
		default:
		useNormals=useEyePosition=useModelTransform=useNormalMatrix=useLightDirection=useLightPosition=useSpecular=true;
		// By position the pairs are specFactor=16, specAmnt=0.6, alphaValue=0.5 and
		// reflFactor=0.3. In the variant-0 fragment, specFactor is the pow exponent and specAmnt
		// scales the result.
		addFloatUniforms(new String[]{"specFactor","specAmnt","alphaValue","reflFactor"},
				new float[]{16, 0.6f,0.5f,0.3f});
		break;
        case 1:
			useNormalMatrix=useModelTransform=useEyePosition=useNormals = true;
            // This variant fills the vector parameter arrays directly instead of calling
            // addVectorUniforms, and uniformLocations2 gets one slot for the single entry.
            uniformNames2 = new String[]{"outlineColor"};
            // The one triple is (1,0,0), sized for the vec3 outlineColor in the fragment. The
            // fragment blends this colour in as the surface normal turns away from the eye.
            uniformValues2 = new float[][]{{1f, 0f, 0f}};
            // One location slot, matching the one-entry name array above.
            uniformLocations2 = new int[1];
            break;
        case 2:
			// This variant only sets useScreenSize and registers focus with a default of 0. Its
			// fragment reads fWidth to space its samples.
			useScreenSize=true;
            addFloatUniforms(new String[]{"focus"},
                    new float[]{0});
            break;
        case 3:
            // The default (1,2,3,1) multiplies the texel's red, green and blue by 1, 2 and 3 and
            // sets alpha to 1. A grey texel (0.2,0.2,0.2) therefore comes out as (0.2,0.4,0.6).
            addVectorUniforms(
                    new String[]{"color"},
                    new float[][]{{1, 2, 3, 1}});
            break;
        case 4:
			useAddCoords=useShadow=useNormals=useBumpTexture=useNormalMatrix=useLightDirection=useLightPosition=useEyePosition=true;
            // In the variant-4 fragment, specFactor 8 is the specular exponent and specAmt 0.25
            // scales the highlight. addMult 1 keeps world-plane bump coordinates at one repeat per
            // unit.
            addFloatUniforms(
                    new String[]{"addMult", "specFactor", "specAmt"},
                    new float[]{1, 8, .25f});
            break;
        case 5: 
			useAddCoords=useModelTransform=useEyePosition=useTangents=useBinormals=useNormals=useModelView=useNormalMatrix=useLightDirection=useBumpTexture=true;
			// These are the same names as variant 4, but the specular exponent here is 2, which
			// gives a broader highlight.
			addFloatUniforms(new String[]{"addMult","specFactor","specAmt"},
					new float[]{1,2,.25f});
			break;
		case 6:
			// No uniforms are registered because the variant-6 fragment uses a fixed exponent of
			// 2.0 and a fixed 0.2 scale instead of specFactor and specAmnt.
			useNormals=useEyePosition=useModelTransform=useNormalMatrix=useLightPosition=useShadow=true;
			break;
		case 7:	
			useNormals=useEyePosition=useEyeDirection=useNormalMatrix=useModelTransform=useColor=useLightDirection=true;
			// The names come in a different order than in variant 0, so pairing follows position
			// in these arrays: reflFactor=0.3, specFactor=16 and specAmnt=0.6.
			addFloatUniforms(new String[]{"reflFactor","specFactor","specAmnt"},new float[]{0.3f,16,0.6f});
			break;
		case 8:
			useNormals=useEyePosition=useModelTransform=useLightPosition=useNormalMatrix=useAddTexture=true;
			// offX and offZ shift the model-space x and z before addMult scales them. With zero
			// offsets and addMult 1, a vertex at x=2, z=3 gets add-texture coordinates (2,3).
			addFloatUniforms(new String[]{"addMult","offX","offZ"},new float[]{1,0,0});
			break;
		case 9: 
			// specFactor 16 and specAmnt 0.4 feed the variant-9 fragment, where specAmnt is
			// further scaled by the mult texture's red channel.
			useNormals=useEyePosition=useModelTransform=useNormalMatrix=useLightPosition=useShadow=useMultTexture=useSpecular=true;
			addFloatUniforms(new String[]{"specFactor","specAmnt"},new float[]{16,0.4f});
			break;
		case 10:
			// buildSources lists no case 10, so this variant's GLSL comes from its default branch.
			// That fragment uses these two floats.
			useNormals=useEyePosition=useModelTransform=useEyeDirection=useNormalMatrix=useLightDirection=useLightPosition=useColor=useSpecular=true;
			addFloatUniforms(new String[]{"specFactor","specAmnt"},new float[]{16,0.4f});
			break;
		}
	}
	
	// The display name has to be passed to the superclass before the variant's flags are set.
	private static String shaderName(int variantIndex)
	{
		// Index 0 and any unlisted index fall to the default name, just as they fall to the
		// constructor's default branch.
		switch(variantIndex){
		case 1:
			return "Outline shader";
		case 2:
			return "Simple Blur shade Hr";
		case 3:
			return "Image shader";
		case 4:
			return "High Bump Spec shader 3tu";
		case 5:
			return "High Bump spec shader tang";
		case 6:
			return "high Rubber 3tu";
		case 7:
			return "Metal Shader";
		case 8:
			return "Simple Light Add shader";
		case 9:
			return "Specular mult shader";
		case 10:
			return "Specular  shader";
		default:
			return "High Glass shader";
		}
	}
	
	/**
	 * Only assigns vertexSource and fragmentSource; because it dispatches on the final
	 * variantIndex, calling it again writes the same text. Within a pair, every varying that the
	 * fragment reads must also be declared in the vertex source with the same type, or the program
	 * fails to link.
	 */
	@Override
	public final void buildSources()
	{
		switch(variantIndex){
		case 0:
			// The Java pieces join with no separator, so pieces without "\n" run onto one GLSL
			// line. That is harmless because statements end at semicolons, but a piece holding a
			// // comment must end in "\n", or the declarations after it would be commented out.
			// mSimpleTransform gives the world position used for the eye and light vectors. The
			// normal uses w=0.0, so any translation in mITVTransform has no effect.
			vertexSource="uniform highp mat4 mTransform;\n"+
	"uniform highp mat4 mITVTransform;\n"+
	"uniform highp mat4 mSimpleTransform;\n"+
	"attribute mediump vec2  vTexCoord;"+
	"uniform highp vec3 vEyeDir;\n"+
	"uniform highp vec3 vEyePos;\n"+
	"uniform highp vec3 vLightPos;\n"+
	"attribute highp vec4 vPosition;\n"+
	"attribute highp vec3 vNormal;\n"+
	"varying mediump vec2  TexCoord;"+
	"varying mediump vec2  TexCoord2;"+
	"varying highp vec3   eyePos;"+
	"varying highp vec3   lightDir;"+
	"varying highp vec3 normal;\n"+
	"void main(void)\n"+
	"{\n"+
	"   // Normalize and scale, just because the source\n"+
	"   // model is not a perfect sphere around origin\n"+
	"   gl_Position = mTransform * vPosition; \n"+
   "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
	"\teyePos = normalize(simplePosition.xyz - vEyePos.xyz);\n"+
	"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
   "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
	"\tlightDir = simplePosition.xyz - vLightPos.xyz; \n" +
	"\tTexCoord = vTexCoord;\n"+
	"}\n";

			// r reflects the view ray about the normal. Its xz is normalized only when r.y is
			// below zero, then mapped into texture space by 1-(v*0.5+0.5), so -1 goes to 1, 0 to
			// 0.5 and 1 to 0. The result is 10% base texture and 90% environment, plus specular on
			// every channel. Alpha is never below 0.5.
			fragmentSource =  "precision mediump float; "+
		"uniform sampler2D sTexture;"+
		"uniform sampler2D sEnvironment;"+
		"uniform highp vec3 vEyeDir;\n"+
		"varying mediump vec2 TexCoord;"+
		"varying mediump vec2  TexCoord2;\n"+
		"uniform float alphaValue;\n"+
		"uniform float specFactor;\n"+
		"uniform float reflFactor;\n"+
		"uniform float specAmnt;\n"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3   lightDir;"+
		"varying highp vec3 normal;\n"+
		"float saturate( float value)\n"+
		"{\n"+
		"    return clamp( value, 0.0, 1.0);\n"+
		"}\n"+
		"\n"+
		"void main(void)\n"+
		"{\n"+
		"   vec3 lightN = -normalize(lightDir); \n"+
	    "   vec3 nEyePos = normalize(eyePos);\n"+
	    "   vec3 nNormal = normalize(normal);\n"+
	    "   vec3 r=reflect(nEyePos, nNormal);"+
		"   vec2 reflCoord; "+
		"\tif (r.y < 0.0 ) { "+
		"\t\treflCoord = normalize(r.xz); "+
		"\t}  else { "+
		"\t\treflCoord = r.xz; \n "+
		" \t}"+
		"   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) );"+
	    "    vec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
	    "   // Standard specular\n"+
		"\t\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n"+
	    "   \tfloat specular = pow(saturate(dot(r, lightN)), specFactor) * specAmnt;\n"+
		"\t\ttexColor = (texColor * 0.1) + (refl * 0.9);\n"+
	    "   \tfloat alpha = max(specular, 0.5);\n"+
	    "   \tgl_FragColor = vec4((texColor)+specular,alpha);\n"+
		"}\n";
			break;
			
        case 1:
            // Unlike the other variants, eyeDir here points from the surface toward the eye
            // (vEyePos minus position). This keeps the dot product in the fragment positive on
            // faces turned toward the viewer.
            vertexSource=
                "uniform highp mat4 mTransform;                   \n"+
                "uniform highp mat4 mSimpleTransform;                   \n"+
                "uniform highp mat4 mITVTransform;                   \n"+
                "uniform highp vec3 vEyePos;\n"+
                "attribute highp vec3 vNormal;"+

                "attribute vec2 vTexCoord;   \n"+
                "attribute vec4 vPosition;                  \n"+
                "varying highp vec2 varTexCoord;     \n"+
                "varying highp vec3 eyeDir;     \n"+
                "varying highp vec3 normal;     \n"+
                "                                           \n"+
                "void main()                                 \n"+
                "{                                           \n"+
                "   gl_Position = mTransform * vPosition;  \n"+
                "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
				"\teyeDir = normalize(vEyePos.xyz - simplePosition);\n"+
				"\tnormal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz); \n"+
                "   varTexCoord = vTexCoord;  \n"+
                "}                                           \n";

            // outline is the clamped dot of eyeDir and normal. A dot of 1 gives pure texture, a
            // dot of 0.25 gives 0.25 texture plus 0.75 outlineColor, and any negative dot clamps
            // to 0 and gives pure outlineColor.
            fragmentSource =
                    "precision mediump float;                     \n"+
                            "                                             \n"+
                            "varying vec2 varTexCoord;                      \n"+
                            "uniform sampler2D sTexture;                   \n"+
                            "uniform vec3 outlineColor;\n"+
                            "varying highp vec3 eyeDir;     \n"+
                            "varying highp vec3 normal;     \n"+
                            "void main()                                  \n"+
                            "{                                            \n"+
                            "  float outline = max(dot(eyeDir, normal), 0.0); \n"+
                            "  float invOutline = 1.0 - outline; \n"+
                            "  vec3 rgb = texture2D( sTexture, varTexCoord ).rgb; \n"+
                            "  gl_FragColor = vec4((rgb * outline) + (invOutline * outlineColor),1.0)"+
							"; }                                            \n";
            break;
        case 2:
            // The #version line must come before anything else in the shader text, so it opens the
            // string. z is forced to 0 and w to 1, which draws vPosition as a flat 2D quad through
            // mTransform.
            vertexSource=
                    "#version 100\n"+
                            "uniform highp mat4 mTransform;                   \n"+
                            "attribute highp vec2 vTexCoord;   \n"+
                            "varying highp vec2 varTexCoord;     \n"+
                            "attribute vec4 vPosition;                  \n"+
                            "                                           \n"+
                            "void main()                                 \n"+
                            "{                                           \n"+
                            "   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,1.0);  \n"+
                            "   gl_Position = mTransform * pos;  \n"+
                            "   varTexCoord = vTexCoord;  \n"+
                            "}                                           \n";

            // Nine taps are taken along x only, spaced 1/fWidth apart, so with fWidth 512 the
            // outermost taps sit 4/512 ≈ 0.0078 either side. The weights sum to 0.227027 +
            // 2×(0.1945946+0.1216216+0.054054+0.016216) = 0.9999994. That keeps overall brightness
            // almost unchanged.
            fragmentSource =
                    "#version 100\n"+
                            "precision highp float;                     \n"+
                            "                                             \n"+
                            "varying vec2 varTexCoord;                      \n"+
                            "uniform sampler2D sTexture;                   \n"+
                            "uniform float fWidth;                   \n"+
                        "uniform float fHeight;                   \n"+
                            "void main()\n"+
                            "{\n"+
                                  "\tfloat tex_offset = 1.0 / fWidth;\n"+
                                  "\tvec3 result = texture2D(sTexture, varTexCoord).rgb * 0.227027; // current fragment's contribution\n"+
                            "\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(tex_offset , 0.0)).rgb * 0.1945946;"+
							"\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(tex_offset , 0.0)).rgb * 0.1945946;"+

							"\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(tex_offset * 2.0, 0.0)).rgb * 0.1216216;"+
							"\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(tex_offset * 2.0, 0.0)).rgb * 0.1216216;"+

							"\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(tex_offset * 3.0, 0.0)).rgb * 0.054054;"+
							"\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(tex_offset * 3.0, 0.0)).rgb * 0.054054;"+

							"\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(tex_offset * 4.0, 0.0)).rgb * 0.016216;"+
							"\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(tex_offset * 4.0, 0.0)).rgb * 0.016216;"+
							"\tgl_FragColor = vec4(result, 1.0);}";
            break;
        case 3:
            // z is zeroed while x, y and w (read through the .a alias) come from vPosition, so the
            // quad stays flat.
            vertexSource=
                    "uniform mediump mat4 mTransform;                   \n"+
                            "attribute mediump vec2 vTexCoord;   \n"+
                            "varying mediump vec2 varTexCoord;     \n"+
                            "attribute vec4 vPosition;                  \n"+
                            "                                           \n"+
                            "void main()                                 \n"+
                            "{                                           \n"+
                            "   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,vPosition.a);  \n"+
                            "   gl_Position = mTransform * pos;  \n"+
                            "   varTexCoord = vTexCoord;  \n"+
                            "}                                           \n";

            // Each colour channel of the texel is multiplied by the matching channel of color, and
            // the output alpha is color.a alone, whatever the texture's alpha is.
            fragmentSource =
                    "precision mediump float;                     \n"+
                            "                                             \n"+
                            "varying vec2 varTexCoord;                      \n"+
                            "uniform sampler2D sTexture;                   \n"+
                            "uniform vec4 color;                          \n"+
                            "void main()                                  \n"+
                            "{                                            \n"+
							"  vec3 tex=texture2D( sTexture, varTexCoord ).rgb; "+
							" tex.r*=color.r; "+
							" tex.g*=color.g; "+
							" tex.b*=color.b; "+
                            " gl_FragColor = vec4(tex, color.a);\n"+
                            "}                                            \n";
            break;
		case 4:
			// Eye, light and shadow vectors here use raw vPosition, with no mSimpleTransform. A
			// negative vShadowInfo.w turns shadows off by setting shadAdd to 1. Otherwise
			// TexCoord2 = ((x-info.x)*info.z, (z-info.y)*info.w), so info (10,20,0.05,0.05) maps
			// x=30, z=40 to (1,1). When vAddCoords is positive, bump coordinates come from the xz
			// plane times addMult.
			vertexSource = "uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp vec3 vLight;\n"+
		"uniform highp vec3 vEyePos;\n" +
		"uniform highp vec3 vLightPos;\n" +
		"uniform highp vec4 vShadowInfo;"+
		"uniform int vAddCoords;\n"+
		"uniform highp float addMult;\n"+
		"attribute highp vec3  vNormal;"+
		"attribute highp vec2  vTexCoord;"+
		"attribute highp vec4 vPosition;\n"+
		"varying mediump vec2  TexCoord;"+
		"varying mediump vec2  TexCoord1;"+
		"varying mediump vec2  TexCoord2;"+
		"varying highp vec3 light;\n"+
		"varying highp vec3 eyeDir;\n"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3 normal;\n"+
		"void main(void)\n"+
		"{\n"+
		"   // Normalize and scale, just because the source\n"+
		"   // model is not a perfect sphere around origin\n"+
		"   gl_Position = mTransform * vPosition; \n"+
		"\teyeDir = vPosition.xyz - vEyePos.xyz;\n" +
		"\tlight = vPosition.xyz - vLightPos.xyz; \n" +
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
		"\tif(vShadowInfo.w < 0.0) {\n"+
		"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
		"\t\t shadAdd =1.0; \n"+
		"\t} else {\n"+
		"\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
		"\t\tshadAdd = 0.0; \n"+
		"   }\n"+
		"\tTexCoord = vTexCoord;\n"+
		"\tif (vAddCoords > 0) {"+
		"\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"+
		"   } else { "+
		"   \tTexCoord1 = TexCoord;"+
		"   } "+
		"}\n";
    
			// shadColor = min(1, max(shadAdd + shadow.r, 0.5)), so with shadAdd 0 a red of 0.2
			// gives 0.5 and a red of 0.8 gives 0.8. With shadAdd 1 and any red of 0 or more it is
			// 1. The bump normal is read with the .rbg swizzle, which swaps green and blue, then
			// mapped from [0,1] to [-1,1]. Specular reflects off that bump vector, while diffuse
			// uses the interpolated normal and is floored at 0.5.
			fragmentSource = "precision mediump float; \n"+
		"uniform sampler2D sTexture;\n"+
		"uniform sampler2D sTextureBump;\n"+
		"uniform sampler2D sTextureShadow;\n"+
		"uniform mediump float specFactor;\n"+
		"uniform mediump float specAmt;\n"+
		"varying mediump vec2 TexCoord;\n"+
		"varying mediump vec2  TexCoord1;\n"+
		"varying mediump vec2  TexCoord2;\n"+
		"varying highp vec3 light;\n"+
		"varying highp vec3 eyeDir;\n"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3 normal;\n"+
		"void main(void)\n"+
		"{\n"+
		"   // Soft diffuse\n"+
		"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
		"   vec3 lightN = -normalize(light); \n"+
		"   vec3 nEyePos = normalize(eyeDir);\n"+
		"   vec3 nNormal = normalize(normal);\n"+
		"   vec3 r=reflect(nEyePos, nNormal);"+
		"\tfloat shadColor;\n"+
		"         shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
		"         shadColor = min(1.0, shadColor);\n"+
		"   // Standard specular\n"+
		"\t\tvec3 bump;\n"+
		"   \tbump = normalize( texture2D(sTextureBump, TexCoord1).rbg * 2.0 - 1.0);\n"+
		"\t    float DiffuseLight = max(dot(nNormal, lightN), 0.5);   "+
		"\tfloat specular = pow( clamp( dot(reflect( nEyePos, bump ), lightN ) ,0.0, 1.0 ), specFactor );\n"+
		"\t\tDiffuseLight = DiffuseLight * shadColor;\n"+
		"\t\tspecular = specular * shadColor;\n"+
		"   \tgl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n"+
		"}\n";
			break;
		// A tangent frame is built from the transformed normal and tangent, with b = cross(normal,
		// t). The reversed light direction, the eye vector and a half-vector are then projected
		// onto t, b and normal. The scratch vector v is reused, so each projection is copied into
		// its varying before v is overwritten. Shadow coordinates use the world position, while
		// bump coordinates use raw vPosition.
		case 5: vertexSource ="uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mModelView;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
		"uniform highp vec3 vLight;\n"+
		"uniform highp vec3 vEyePos;\n" +
		"uniform highp vec4 vShadowInfo;"+
		"uniform int vAddCoords;\n"+
		"uniform highp float addMult;\n"+
		"attribute highp vec3  vNormal;"+
		"attribute highp vec3  vTangent;"+
		"attribute highp vec3  vBinormal;"+
		"attribute highp vec2  vTexCoord;"+
		"attribute highp vec4 vPosition;\n"+
		"varying mediump vec2 TexCoord;"+
		"varying mediump vec2 TexCoord1;"+
		"varying mediump vec2 TexCoord2;"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3 lightDirVec;\n"+
		"varying highp vec3 eyeDirVec;\n"+
		"varying highp vec3 eyeDir;\n"+
		"varying highp vec3 posVec;\n"+
		"void main(void)\n"+
		"{\n"+
		"   // Normalize and scale, just because the source\n"+
		"   // model is not a perfect sphere around origin\n"+
		"\tmat3 mivt3 = mat3(mITVTransform); \n"+
		"\tvec3 normal  = normalize(mivt3 * vNormal);\n"+
		"\tvec3 t  = normalize(mivt3 * vTangent);\n"+
		"   vec4 position  = (mSimpleTransform * vPosition);\n"+ 
		"\tvec3 b = cross(normal, t);//\n"+
		"\teyeDir = position.xyz - vEyePos;\n"+
		"\tvec3 v;\n"+
		"\tv.x = dot (-vLight, t);\n"+
		"\tv.y = dot (-vLight, b);\n"+
		"\tv.z = dot (-vLight, normal);\n"+
		"\tlightDirVec = v;\n"+
		"   v.x = dot (eyeDir, t);\n"+
		"   v.y = dot (eyeDir, b);\n"+
		"   v.z = dot (eyeDir, normal);\n"+
		"   eyeDirVec = v;\n"+
		"   vec3 halfVector = normalize(position.xyz + vLight);\n"+  
		"\tv.x = dot (halfVector, t);\n"+
		"\tv.y = dot (halfVector, b);\n"+
		"\tv.z = dot (halfVector, normal);\n"+
		"\tposVec = normalize(v); \n"+
		"\tif(vShadowInfo.w < 0.0) {\n"+
		"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
		"\t\t shadAdd =1.0; \n"+
		"\t} else {\n"+
		"\t\tTexCoord2 = vec2((position.x-vShadowInfo.x)*vShadowInfo.z, (position.z-vShadowInfo.y)*vShadowInfo.w);\n"+
		"\t\t shadAdd =0.0; \n"+
		"   }\n"+
		"\tTexCoord = vTexCoord;"+
		"\tif (vAddCoords > 0) {"+
		"\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;"+
		"   } else { "+
		"   \tTexCoord1 = TexCoord;"+
		"   } "+
		"   gl_Position = mTransform * vPosition; \n"+
		"}\n";

		// The clamped Lambert term is remapped to 0.4 to 1.0, so 0 gives 0.4, 0.5 gives 0.7 and 1
		// gives 1.0. The bump texture is read as .rgb, not the .rbg used in variant 4. Its alpha
		// scales both diffuse and specular, so an alpha of 0 leaves the pixel black.
		fragmentSource =
		"precision mediump float; \n"+
		"uniform sampler2D sTexture;\n"+
		"uniform sampler2D sTextureBump;\n"+
		"varying mediump vec2 TexCoord;\n"+
		"varying mediump vec2 TexCoord1;\n"+
		"varying mediump vec2 TexCoord2;\n"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3 lightDirVec;\n"+
		"varying highp vec3 eyeDirVec;\n"+
		"varying highp vec3 posVec;\n"+
		"varying highp vec3 eyeDir;\n"+
		"uniform mediump float specFactor;\n"+
		"uniform mediump float specAmt;\n"+
		"void main(void)\n"+
		"{\n"+
		"   // Soft diffuse\n"+
		"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
		"   // Standard specular\n"+
		"\t\tvec3 bump;\n"+
		"   vec4 nBTex = texture2D(sTextureBump, TexCoord1).rgba;\n"+
		"   vec3 nBump = normalize((nBTex.rgb * 2.0) - 1.0);\n"+
		"\tvec3 nEyeDir = normalize(eyeDirVec);\n"+
		"\tvec3 nLightDir = normalize(lightDirVec);\n"+
		"   float lamberArg = clamp(dot(nLightDir, nBump), 0.0,1.0);\n"+
		"   float locDiffuse = (lamberArg * 0.6) + 0.4; \n"+
		"\tvec3 reflCoord = reflect(normalize(nEyeDir),nBump); \n"+
		"\tfloat specular =  pow(clamp(dot(reflCoord, nLightDir), 0.0, 1.0), specFactor)* specAmt;\n"+
	    "    locDiffuse = locDiffuse * nBTex.a;\n"+
	    "     specular = specular * nBTex.a;\n"+
	    "    gl_FragColor = vec4((locDiffuse * texColor) + specular,1.0);\n"+
		"}\n";
    
			break;
		case 6:
		// The light, eye and shadow vectors use the world position from mSimpleTransform, and
		// eyeDir is normalized before interpolation.
		vertexSource = "uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
		"attribute mediump vec2  vTexCoord;"+
		"uniform highp vec3 vEyePos;\n"+
		"uniform highp vec3 vLightPos;\n"+
		"uniform highp vec4 vShadowInfo;"+
		"varying mediump vec2  TexCoord2;"+
		"varying highp float shadAdd;\n"+
		"attribute highp vec4 vPosition;\n"+
		"attribute highp vec3 vNormal;\n"+
		"varying mediump vec2  TexCoord;"+
		"varying highp vec3 normal;\n"+
		"varying highp vec3 light;\n"+
		"varying highp vec3 eyeDir;\n"+
		"void main(void)\n"+
		"{\n"+
		"   // Normalize and scale, just because the source\n"+
		"   // model is not a perfect sphere around origin\n"+
		"   gl_Position = mTransform * vPosition; \n"+
    	"   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
    	"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
		"\tlight = simplePosition.xyz - vLightPos.xyz; \n" +
		"\teyeDir = normalize(simplePosition.xyz - vEyePos.xyz);\n" +
	  "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
		"\tTexCoord = vTexCoord;\n"+
		"\tif(vShadowInfo.w < 0.0) {\n"+
		"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
		"\t\t shadAdd =1.0; \n"+
		"\t} else {\n"+
		"\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
		"\t\t shadAdd =0.0; \n"+
		"   }\n"+
		"}\n";
    
			// Diffuse is 0.5 + max(-0.1, 0.5*dot), so it ranges from 0.4 to 1.0: a dot of -1 gives
			// 0.4, 0 gives 0.5 and 1 gives 1.0. Diffuse and the fixed-exponent specular are both
			// scaled by shadColor, and the specular is then weighted by 0.2.
			fragmentSource = "precision mediump float; "+
		"uniform sampler2D sTexture;"+
		"uniform sampler2D sTextureShadow;"+
		"uniform highp vec3 vLight;\n"+
		"uniform highp vec3 vEyeDir;\n"+
		"uniform highp vec3 vColor;\n"+
		"varying mediump vec2 TexCoord;"+
		"varying mediump vec2 TexCoord2;"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3 normal;\n"+
		"varying highp vec3 light;\n"+
		"varying highp vec3 eyeDir;\n"+
		"float saturate( float value)\n"+
		"{\n"+
		"    return clamp( value, 0.0, 1.0);\n"+
		"}\n"+
		"void main(void)\n"+
		"{\n"+
		"   vec3 lightN = -normalize(light); \n"+
	    "   vec3 nEyePos = normalize(eyeDir);\n"+
	    "   vec3 nNormal = normalize(normal);\n"+
	    "   vec3 r=reflect(nEyePos, nNormal);"+
		"\t\tfloat shadColor;\n"+
		"       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
		"       shadColor = min(1.0, shadColor);\n"+
		"   // Soft diffuse\n"+
	    "\t   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n"+

		"\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
	    "   // Standard specular\n"+
	    "   float specular = pow(saturate(dot(r, lightN)), 2.0) * shadColor;\n"+
		"   diffuse = diffuse * shadColor;"+
	    "    gl_FragColor = vec4(((diffuse * texColor)+specular*0.2),1.0);\n"+
		"}\n";
			break;
		// eyePos is left unnormalized here, and the normal is transformed with w=1.0, unlike the
		// w=0.0 used in most other variants.
		case 7:	vertexSource = "uniform highp mat4 mTransform;\n"+
	"uniform highp mat4 mITVTransform;\n"+
	"uniform highp mat4 mSimpleTransform;\n"+
	"attribute highp vec2  vTexCoord;"+
	"uniform highp vec3 vEyeDir;\n"+
	"uniform highp vec3 vEyePos;\n" +
	"attribute highp vec4 vPosition;\n"+
	"attribute highp vec3 vNormal;\n"+
	"varying mediump vec2  TexCoord;"+
	"varying highp vec3   eyePos;"+

	"varying highp vec3 normal;\n"+
	"void main(void)\n"+
	"{\n"+
	"   gl_Position = mTransform * vPosition; \n" +
	"\tvec3 absPos = (mSimpleTransform * vPosition).xyz;"+
	"\teyePos = absPos.xyz - vEyePos.xyz;\n" +
	"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
    "   normal = normalize((mITVTransform * vec4(vNormal,1.0)).xyz);\n" +
	"\tTexCoord = vTexCoord;"+
	"}\n";

    
			// Lighting reads the vLight and vEyeDir uniforms directly rather than the interpolated
			// eyePos. chromaKey is how far green exceeds the smaller of red and blue. For a texel
			// (0.2,0.9,0.3) it is 0.7, so green drops to 0.2 and the colour becomes
			// (0.2,0.2,0.3)*0.3 + vColor*0.7. A grey texel gets a chromaKey of 0 and stays
			// unchanged.
			fragmentSource = "precision mediump float; "+
	"uniform sampler2D sTexture;"+

	"uniform highp vec3 vLight;\n"+
	"uniform highp vec3 vEyeDir;\n"+
	"varying mediump vec2 TexCoord;"+
	"uniform highp vec3 vColor;\n"+
	"uniform float specFactor;\n"+
	"uniform float reflFactor;\n"+
	"uniform float specAmnt;\n"+
	"varying highp vec3 normal;\n"+
	"varying highp vec3   eyePos;"+
	"float saturate( float value)\n"+
	"{\n"+
	"    return clamp( value, 0.0, 1.0);\n"+
	"}\n"+
	"\n"+
	"void main(){"+
	"   // Soft diffuse\n"+
    "   float diffuse = 0.5 + 0.5 * dot(-vLight, normal);\n"+

	"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+

	"   // Standard specular\n"+
	"   vec3 r=reflect(normalize(vEyeDir),normalize(normal));"+
    "   float specular = pow(saturate(dot(r, -vLight)), specFactor);\n"+
	"\tfloat chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n"+
	"\ttexColor.g = texColor.g - chromaKey;" +
	"\ttexColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n"+
    "   gl_FragColor = vec4(diffuse * texColor + (specular * specAmnt),1.0);\n"+

	"}\n";	
			break;
		case 8:	
			// The second coordinate set is (x+offX, z+offZ)*addMult on raw model space. With offX
			// 0.5 and addMult 2, a vertex at x=1 gets u = 1.5*2 = 3.
			vertexSource="attribute highp vec4  vPosition;\n"+
            "attribute highp vec3  vNormal;\n"+
            "attribute highp vec2  vTexCoord;\n"+
            "uniform highp mat4 mITVTransform;\n"+
            "uniform highp mat4 mSimpleTransform;\n"+
			"uniform highp vec3 vEyePos;\n" +
            "uniform highp float addMult;\n"+
            "uniform highp float offX;\n"+
            "uniform highp float offZ;\n"+
            "uniform highp mat4   mTransform;\n"+
            "uniform highp vec3   vLightPos;\n"+
            "varying highp vec2  TexCoord;\n"+
			"varying highp vec2  TexCoord1;\n"+
			"varying highp vec3   eyePos;"+
			"varying highp vec3   light;"+
			"varying highp vec3   normal;"+
			"void main(){"+
				"\tgl_Position = mTransform * vPosition;"+
			"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+
		    "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
			"\tlight = simplePosition.xyz - vLightPos.xyz; \n" +
			"\teyePos = simplePosition.xyz - vEyePos.xyz;\n" +
			"\tTexCoord = vTexCoord;"+
			"\tTexCoord1 = vec2(vPosition.x + offX, vPosition.z + offZ) * addMult;"+
            "}";
            // Diffuse is floored at 0.4, and the base and add textures are summed and halved
            // before lighting. A base of 0.6 and an add of 0.2 under full light give 0.4.
            fragmentSource = "precision highp float;"+
           "uniform sampler2D sTexture;"+
       "varying highp vec2  TexCoord;"+
                "varying highp vec2  TexCoord1;"+
                "varying mediump vec2 TexCoord2;"+
                "uniform sampler2D sTextureAdd;\n"+
                "varying highp float shadAdd;\n"+
			"varying highp vec3   eyePos;"+
			"varying highp vec3   light;"+
			"varying highp vec3   normal;\n"+
			"void main(){"+
					"   vec3 lightN = -normalize(light); \n"+
					"\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);"+
			"\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;"+
			"\tvec3 texColor1  = (texColor + texture2D(sTextureAdd, TexCoord1).rgb) * (0.5 * DiffuseLight);"+			
			"\tgl_FragColor = vec4(texColor1, 1);"+
			"}";
			break;
		case 9:	
			// The light, eye and shadow coordinates come from raw vPosition, and the shadow rule
			// is the same as in variant 4.
			vertexSource="uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
		"uniform highp vec4 vShadowInfo;"+
		"attribute mediump vec2  vTexCoord;"+
		"uniform highp vec3 vEyePos;\n"+
		"uniform highp vec3 vLightPos;\n"+
		"varying highp float shadAdd;\n"+
		"attribute highp vec4 vPosition;\n"+
		"attribute highp vec3 vNormal;\n"+
		"varying mediump vec2  TexCoord;"+
		"varying mediump vec2  TexCoord2;"+
		"varying highp vec3   eyeDir;"+
		"varying highp vec3   light;"+
		"varying highp vec3   normal;"+
		"void main(void)\n"+
		"{\n"+
		"   // Normalize and scale, just because the source\n"+
		"   // model is not a perfect sphere around origin\n"+
		"   gl_Position = mTransform * vPosition; \n"+
		"\tlight = vPosition.xyz - vLightPos.xyz; \n" +
	    "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
		"\teyeDir = vPosition.xyz - vEyePos.xyz;\n" +
		"   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
	    "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
		"\tTexCoord = vTexCoord;\n"+
		"\tif(vShadowInfo.w < 0.0) {\n"+
		"\t\tTexCoord2 = vec2(-1.0,-1.0);\n"+
		"\t\t shadAdd =1.0; \n"+
		"\t} else {\n"+
		"\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n"+
		"\t\tshadAdd = 0.0; \n"+
		"   }\n"+
		"}\n";

			// shadColor scales the whole colour, not just diffuse. The red channel of
			// sTextureMult, read at the base coordinates, masks the specular. A specular of 1 with
			// a mult of 0.5 and specAmnt 0.4 adds 0.2 before the shadow scale.
			fragmentSource = "precision mediump float; "+
		"uniform sampler2D sTexture;"+
		"varying mediump vec2 TexCoord;"+
		"varying mediump vec2  TexCoord2;"+
		"uniform sampler2D sTextureMult;\n"+
		"uniform sampler2D sTextureShadow;\n"+
		"uniform float specFactor;\n"+
		"uniform float specAmnt;\n"+
		"varying highp float shadAdd;\n"+
		"varying highp vec3   eyeDir;"+
		"varying highp vec3   light;"+
		"varying highp vec3 normal;\n"+
		"float saturate( float value)\n"+
		"{\n"+
		"    return clamp( value, 0.0, 1.0);\n"+
		"}\n"+
		"\n"+
		"void main(void)\n"+
		"{\n"+
		"   vec3 lightN = -normalize(light); \n"+
	    "   vec3 nEyePos = normalize(eyeDir);\n"+
	    "   vec3 nNormal = normalize(normal);\n"+
	    "   vec3 r=reflect(nEyePos, nNormal);"+
		"\tfloat shadColor;\n"+
		"    shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n"+
		"    shadColor = min(1.0, shadColor);\n"+
		"   // Soft diffuse\n"+
	    "\t    float diffuse = max(dot(nNormal, lightN), 0.5);   "+
	    "\tfloat specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n"+
		"\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
        "       float mult = texture2D(sTextureMult, TexCoord).r;\n"+
	    "   // Standard specular\n"+
	    "   \tgl_FragColor = vec4(shadColor * ((diffuse * texColor) + (specular * mult * specAmnt)),1.0);\n"+
		"}\n";
			break;
		// Index 10 reaches this branch because no case 10 is listed. eyePos and eyeDir receive the
		// same model-space vector.
		default:vertexSource = "uniform highp mat4 mTransform;\n"+
		"uniform highp mat4 mITVTransform;\n"+
		"uniform highp mat4 mSimpleTransform;\n"+
		"attribute mediump vec2  vTexCoord;"+
		"uniform highp vec3 vEyeDir;\n"+
		"uniform highp vec3 vEyePos;\n"+
		"uniform highp vec3 vLightPos;\n"+
		"attribute highp vec4 vPosition;\n"+
		"attribute highp vec3 vNormal;\n"+
		"varying mediump vec2  TexCoord;"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3   eyeDir;"+
		"varying highp vec3   light;"+
		"varying highp vec3   normal;"+
		"void main(void)\n"+
		"{\n"+
		"   // Normalize and scale, just because the source\n"+
		"   // model is not a perfect sphere around origin\n"+
		"   gl_Position = mTransform * vPosition; \n"+
		"\teyeDir = vPosition.xyz - vEyePos.xyz;\n" +
		"\tlight = vPosition.xyz - vLightPos.xyz; \n" +
	    "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
		"   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n"+ 
		"\teyePos = vPosition.xyz - vEyePos.xyz;\n" +
	    "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n"+
	    "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n"+
		"\tTexCoord = vTexCoord;\n"+
		"}\n";

			// Diffuse is floored at 0.5. The specular uses the interpolated eyePos with exponent
			// specFactor and is scaled by specAmnt, which the constructor's case 10 sets to 16 and
			// 0.4.
			fragmentSource = "precision mediump float; "+
		"uniform sampler2D sTexture;"+
		"varying mediump vec2 TexCoord;"+
		"uniform float specFactor;\n"+
		"uniform float specAmnt;\n"+
		"varying highp vec3   eyePos;"+
		"varying highp vec3   eyeDir;"+
		"varying highp vec3   light;"+
		"varying highp vec3 normal;\n"+
		"float saturate( float value)\n"+
		"{\n"+
		"    return clamp( value, 0.0, 1.0);\n"+
		"}\n"+
		"\n"+
		"void main(void)\n"+
		"{\n"+
		"   vec3 lightN = -normalize(light); \n"+
	    "   vec3 nEyePos = normalize(eyePos);\n"+
	    "   vec3 nNormal = normalize(normal);\n"+
	    "   vec3 r=reflect(nEyePos, nNormal);"+
		
	    "   // Soft diffuse\n"+
	    "\t    float diffuse = max(dot(nNormal, lightN), 0.5);   "+
	    "\tfloat specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n"+
		"\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n"+
    
	    "   // Standard specular\n"+
	    "   \tgl_FragColor = vec4(((diffuse * texColor) + specular * specAmnt),1.0);\n"+
		"}\n";
			break;
		}
	}
}
