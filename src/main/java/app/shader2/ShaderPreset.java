/*
 * Builds numbered GLSL ES shader variants on top of ShaderProgram and decides everything from one
 * integer. The constructor gives the superclass a display name from nameOf, stores the number in
 * variant, then sets inherited feature flags and registers default uniform values for that number.
 * buildSources later switches on variant to fill vertexSource and fragmentSource with inline
 * shader text. Numbers 0 to 11 have their own names, 1 to 11 their own flag sets and 0 to 10 their
 * own sources. Any other number falls to each switch's default branch.
 */
package app.shader2;

import app.shader.ShaderProgram;

/**
 * A numbered shader variant. The constructor picks feature flags and default uniforms, buildSources
 * picks the GLSL pair and nameOf picks the display name, all from the same number. Adding or
 * renumbering a variant means editing all three switches together.
 */
public final class ShaderPreset extends ShaderProgram {
  /**
   * buildSources reads this to pick the source pair. It is final and set once in the constructor,
   * so a preset cannot change variant after it is built.
   */
  public final int variant;

  /**
   * Accepts any int. Numbers 1 to 11 have their own flag sets, while 0, negatives and anything
   * above 11 take the default branch. The name is resolved first because the superclass call must
   * come before anything else.
   */
  public ShaderPreset(int n) {
    // nameOf is static, which is what lets it run inside the super(...) argument before this
    // object's fields can be touched. variant is still unassigned at this point.
    super(nameOf(n));
    variant = n;
    // The flags assigned below are fields inherited from ShaderProgram. Several cases chain a
    // single true through many of them, so every name in a chain is set.
    switch (n) {
    // This label is listed first, but it is only taken when no case label matches, because Java
    // matches labels regardless of their order. Variant 0 lands here and gets useColor, which
    // pairs with the vColor uniform its chroma fragment source reads. A number such as 12 also
    // lands here, while buildSources gives it the water sources and nameOf the chroma name.
    default:
      useColor = true;
      break;
    // Registers one vector uniform named color with default {1, 1, 1}. The name matches the color
    // uniform that variant 1's fragment source multiplies the texture channels by.
    case 1:
      addVectorUniforms(new String[] { "color" }, new float[][] { { 1, 1, 1 } });
      break;
    // Registers focus with default 0 and sets screenPass with useAddTexture. Variant 2's fragment
    // source reads the two samplers sTexture and sTextureAdd.
    case 2:
      addFloatUniforms(new String[] { "focus" }, new float[] { 0 });
      screenPass = useAddTexture = true;
      break;
    // Variant 3's fragment source reads a second sampler sTextureDp and the fNear and fFar pair.
    // useDepthTexture and useDepthRange are set alongside screenPass for it.
    case 3:
      useDepthTexture = true;
      screenPass = useDepthRange = true;
      break;
    // hScroll and vScroll both default to 0, so variant 4's texture coordinates stay fixed against
    // fTimer1 until one of them is changed.
    case 4:
      useNormals = useNormalMatrix = useLightDirection = useTimer = true;
      addFloatUniforms(new String[] { "hScroll", "vScroll" }, new float[] { 0, 0 });
      break;
    // In variant 5's sources, addMult 1 scales vPosition x and z into bump coordinates one to one,
    // specFactor 8 is the specular exponent and specAmt .25 the specular weight.
    case 5:
      useBumpTexture = useNormals = useAddCoords = useEyePosition = useLightDirection = useLightPosition = useNormalMatrix = true;
      addFloatUniforms(new String[] { "addMult", "specFactor", "specAmt" }, new float[] { 1, 8, .25f });
      break;
    // reflFactor .3 mixes 30% environment colour into the keyed texture, and specFactor 16 and
    // specAmnt .6 are the specular exponent and weight. This variant spells specAmnt where variant
    // 5 spells specAmt, and each name must match its own GLSL.
    case 6:
      useNormals = useShadow = useNormalMatrix = useModelTransform = useEyeDirection = useEyePosition = useLightDirection = useLightPosition = useColor = useSpecular = true;
      addFloatUniforms(new String[] { "reflFactor", "specFactor", "specAmnt" }, new float[] { .3f, 16, .6f });
      break;
    case 7:
      useNormals = useNormalMatrix = useModelTransform = useEyePosition = useLightPosition = true;
      break;
    case 8:
      addVectorUniforms(new String[] { "color" }, new float[][] { { 1, 2, 3 } });
      break;
    // Registers no float uniforms, because variant 9's fragment source uses only fixed constants
    // such as the 0.4 diffuse floor and the 0.5 shadow floor.
    case 9:
      useNormals = useShadow = useNormalMatrix = useModelTransform = useLightPosition = useEyePosition = useAbsolutePosition = true;
      break;
    // specFactor 16 and specAmnt .4 are the exponent and weight of a specular term that variant 10
    // also scales by the red channel of sTextureMult.
    case 10:
      useNormals = useNormalMatrix = useModelTransform = useEyeDirection = useEyePosition = useLightDirection = useLightPosition = useColor = useMultTexture = useSpecular = true;
      addFloatUniforms(new String[] { "specFactor", "specAmnt" }, new float[] { 16, .4f });
      break;
    case 11:
      // Variant 11 has no case in buildSources, so it gets the default water source.
      useBumpTexture = useTimer = useEyePosition = useLightDirection = useModelTransform = true;
      break;
    }
  }
  /**
   * Writes exactly one vertex and fragment pair for the stored variant, because every case ends in
   * return. For variants 1, 4, 5, 6, 8 and 10, the uniform names registered in the constructor
   * appear here as GLSL uniforms of the same name, so a rename must touch both places.
   */
  @Override
  public final void buildSources() {
    // The GLSL text is built by concatenating Java literals. A GLSL line comment inside it must
    // end with a newline escape, or every later literal joined onto that same GLSL line is
    // commented out too. Where it appears, #version 100 must be the first line of the source.
    switch (variant) {
    // Chroma image pass: the position goes through mTransform, and the texture coordinate reaches
    // the fragment stage unchanged.
    case 0:
      vertexSource =
        "uniform mediump mat4 mTransform;                   \n" +
        "attribute highp vec2 vTexCoord;   \n" +
        "varying highp vec2 TexCoord;     \n" +
        "attribute vec4 vPosition;                  \n" +
        "                                           \n" +
        "void main()                                 \n" +
        "{                                           \n" +
        "   gl_Position = mTransform * vPosition;  \n" +
        "   TexCoord = vTexCoord;  \n" +
        "}                                           \n";
      // Replaces green with vColor in proportion to how far green exceeds the smaller of red and
      // blue. Example: texel (0.2, 0.9, 0.3) gives chromaKey 0.9 - 0.2 = 0.7, green drops to 0.2,
      // and the output is (0.2, 0.2, 0.3) * 0.3 + vColor * 0.7. A neutral grey texel gives
      // chromaKey 0 and passes through unchanged.
      fragmentSource =
        "precision highp float;                     \n" +
        "                                             \n" +
        "varying vec2 TexCoord;                      \n" +
        "uniform highp vec3 vColor;\n" +
        "uniform sampler2D sTexture;                   \n" +
        "void main()                                  \n" +
        "{                                            \n" +
        "  vec3 tex=texture2D( sTexture, TexCoord ).rgb;" +
        "  float chromaKey = max(0.0, tex.g - (min(tex.b, tex.r)));\n" +
        "  tex.g = tex.g - chromaKey;" +
        "  tex = (tex * (1.0 - chromaKey)) + (vColor * chromaKey);\n" +
        "  gl_FragColor = vec4(tex , 1.0);\n" +
        "}                                            \n";
      return;
    // Flat fill with no texture coordinates or samplers: every fragment takes the color uniform.
    case 8:
      vertexSource =
        "uniform mediump mat4 mTransform;                   \n" +
        "attribute vec4 vPosition;                  \n" +
        "                                           \n" +
        "void main()                                 \n" +
        "{                                           \n" +
        "   gl_Position = mTransform * vPosition;  \n" +
        "}                                           \n";
      fragmentSource =
        "precision mediump float;                     \n" +
        "                                             \n" +
        "uniform vec4 color;                          \n" +
        "void main()                                  \n" +
        "{                                            \n" +
        "  gl_FragColor = color;\n" +
        "}                                            \n";
      return;
    case 1:
      vertexSource =
        "uniform mediump mat4 mTransform;                   \n" +
        "attribute mediump vec2 vTexCoord;   \n" +
        "varying mediump vec2 varTexCoord;     \n" +
        "attribute vec4 vPosition;                  \n" +
        "                                           \n" +
        "void main()                                 \n" +
        "{                                           \n" +
        "   gl_Position = mTransform * vPosition;  \n" +
        "   varTexCoord = vTexCoord;  \n" +
        "}                                           \n";
      // Tints the texture by multiplying each RGB channel by color and capping alpha at color.a.
      // Color (1, 1, 1, 1) therefore leaves a texel unchanged, and color.a 0.5 limits any texel to
      // half opacity.
      fragmentSource =
        "precision mediump float;                     \n" +
        "                                             \n" +
        "varying vec2 varTexCoord;                      \n" +
        "uniform sampler2D sTexture;                   \n" +
        "uniform mediump vec4 color;                          \n" +
        "void main()                                  \n" +
        "{                                            \n" +
        "  vec4 tex=texture2D( sTexture, varTexCoord );" +
        "  tex.a=min(color.a, tex.a);" +
        "  tex.r*=color.r;" +
        "  tex.g*=color.g;" +
        "  tex.b*=color.b;" +
        "  gl_FragColor = tex;\n" +
        "}                                            \n";
      return;
    // pos forces z to 0 and w to 1, so only vPosition x and y reach mTransform.
    case 2:
      vertexSource =
        "#version 100\n" +
        "uniform highp mat4 mTransform;                   \n" +
        "attribute highp vec2 vTexCoord;   \n" +
        "varying highp vec2 varTexCoord;     \n" +
        "attribute vec4 vPosition;                  \n" +
        "                                           \n" +
        "void main()                                 \n" +
        "{                                           \n" +
        "   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,1.0);  \n" +
        "   gl_Position = mTransform * pos;  \n" +
        "   varTexCoord = vTexCoord;  \n" +
        "}                                           \n";
      // The added texture is clamped to at most 0.2 per channel and then scaled by 0.3, so bloom
      // can raise a channel by at most 0.06. For example, a base of 0.9 under bright bloom ends at
      // 0.96.
      fragmentSource =
        "#version 100\n" +
        "precision highp float;                     \n" +
        "                                             \n" +
        "varying vec2 varTexCoord;                      \n" +
        "uniform sampler2D sTexture;                   \n" +
        "uniform sampler2D sTextureAdd;                   \n" +
        "void main()                                  \n" +
        "{                                            \n" +
        "  const float gamma = 1.2;\n" +
        "  const float exposure = 1.0;\n" +
        "  vec3 color = texture2D( sTexture, varTexCoord ).rgb;\n" +
        "  vec3 colorBloom=texture2D( sTextureAdd, varTexCoord ).rgb;\n" +
        "  const vec3 maxBl = vec3(0.2,0.2,0.2);" +
        "  colorBloom = clamp(colorBloom, vec3(0), maxBl); // additive blending\n" +
        "  color = color + (colorBloom *0.3); // additive blending\n" +
        "  gl_FragColor = vec4(color, 1.0);\n" +
        "}                                            \n";
      return;
    // Keeps vPosition x, y and its fourth component but forces z to 0 before mTransform.
    case 3:
      vertexSource =
        "#version 100\n" +
        "uniform mediump mat4 mTransform;                   \n" +
        "attribute mediump vec2 vTexCoord;   \n" +
        "varying mediump vec2 varTexCoord;     \n" +
        "attribute vec4 vPosition;                  \n" +
        "                                           \n" +
        "void main()                                 \n" +
        "{                                           \n" +
        "   vec4 pos = vec4(vPosition.x ,vPosition.y ,0,vPosition.a);  \n" +
        "   gl_Position = mTransform * pos;  \n" +
        "   varTexCoord = vTexCoord;  \n" +
        "}                                           \n";
      // Linearises stored depth with fNear and fFar: with near 1 and far 100, a depth of 1 maps to
      // 1 and a depth of 0 maps to 2/101, about 0.0198. The distance from fFocus is multiplied by
      // 150, made positive and capped at 1, so a gap of 0.004 already gives 0.6. Sample steps are
      // 2/fWidth and 2/fHeight times that amount, taken one and two steps along each axis. The
      // nine weights sum to about 1.492, and after the 0.7 scale a flat area comes out about 1.044
      // times its input.
      fragmentSource =
        "#version 100\n" +
        "precision highp float;                     \n" +
        "                                             \n" +
        "varying vec2 varTexCoord;                      \n" +
        "uniform sampler2D sTexture;                   \n" +
        "uniform sampler2D sTextureDp;                   \n" +
        "uniform float fFocus;                          \n" +
        "uniform float fWidth;                   \n" +
        "uniform float fHeight;                   \n" +
        "uniform float fNear;                   \n" +
        "uniform float fFar;                   \n" +
        " const float sampleDist0=1.0/64.0;   \n" +
        " const vec2 samples00 = vec2(-0.326212*sampleDist0, -0.405805*sampleDist0);   \n" +
        " const vec2 samples01 = vec2( 0.840144*sampleDist0, -0.373580*sampleDist0);   \n" +
        " const vec2 samples02 = vec2(-0.695914*sampleDist0,  0.457137*sampleDist0);   \n" +
        " const vec2 samples03 = vec2( 0.203345*sampleDist0,  0.520716*sampleDist0);   \n" +
        " const vec2 samples04 = vec2( 0.473434*sampleDist0, -0.480026*sampleDist0);   \n" +
        " const vec2 samples05 = vec2( 0.519456*sampleDist0,  0.767022*sampleDist0);   \n" +
        " const vec2 samples06 = vec2( 0.185461*sampleDist0, -0.893124*sampleDist0);   \n" +
        " const vec2 samples07 = vec2( 0.507431*sampleDist0,  0.064425*sampleDist0);   \n" +
        "void main()                                  \n" +
        "{                                            \n" +
        " vec2 newCoord;   \n" +
        "  vec3 col=texture2D( sTexture, varTexCoord ).rgb;" +
        "  float dep=texture2D( sTextureDp, varTexCoord ).r;" +
        "  dep = (2.0 * fNear) / (fFar + fNear - dep * (fFar - fNear));" +
        "  dep  = (dep - fFocus) * 150.0;" +
        "  if(dep<0.0) dep=-dep;       // close blur   \n" +
        "  if(dep>1.0) dep=1.0;       // close doesn't blur   \n" +
        "\tfloat tex_offset1 = 2.0 / fWidth;\n" +
        "\tfloat tex_offset2 = 2.0 / fHeight;\n" +
        " tex_offset1 *= dep;\n" +
        " tex_offset2 *= dep;\n" +
        "\tvec3 result = texture2D(sTexture, varTexCoord).rgb * 0.227027; // current fragment's contribution\n" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(tex_offset1 , 0.0)).rgb * 0.1945946;" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(tex_offset1 , 0.0)).rgb * 0.1945946;" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(tex_offset1 * 2.0, 0.0)).rgb * 0.1216216;" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(tex_offset1 * 2.0, 0.0)).rgb * 0.1216216;" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(0.0, tex_offset2)).rgb * 0.1945946;" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(0.0, tex_offset2)).rgb * 0.1945946;" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord + vec2(0.0, tex_offset2 * 2.0)).rgb * 0.1216216;" +
        "\t\t\tresult += texture2D(sTexture, varTexCoord - vec2(0.0, tex_offset2 * 2.0)).rgb * 0.1216216;" +
        "  gl_FragColor = vec4(result * 0.7, 1.0);\n" +
        "}                                            \n";
      return;
    // Lighting is computed per vertex: DiffuseLight is the dot of the transformed normal with
    // -vLight scaled by 1.5, floored at 0.4. Texture coordinates shift by hScroll and vScroll
    // times fTimer1, so hScroll 0.01 at a timer of 50 moves the lookup by 0.5 in texture space.
    case 4:
      vertexSource =
        "#version 100\n" +
        "attribute highp vec4  vPosition;\n" +
        "attribute highp vec3  vNormal;\n" +
        "uniform highp mat4 mITVTransform;\n" +
        "attribute highp vec2  vTexCoord;\n" +
        "uniform highp mat4   mTransform;\n" +
        "uniform highp vec3   vLight;\n" +
        "uniform highp float  vScroll;\n" +
        "uniform highp float  hScroll;\n" +
        "uniform float fTimer1;\n" +
        "varying highp float DiffuseLight;\n" +
        "varying highp vec2  TexCoord;\n" +
        "void main(){" +
        "\tgl_Position = mTransform * vPosition;" +
        "\tvec4 normal = mITVTransform * vec4(vNormal,1);" +
        "\tDiffuseLight = max(dot(normal.xyz, -vLight*1.5), 0.4);" +
        "\tTexCoord = vec2(vTexCoord.x + hScroll * fTimer1 , vTexCoord.y + vScroll * fTimer1);" +
        "}";
      // Multiplies the texel by the interpolated DiffuseLight, so no surface is drawn darker than
      // 40% of its texture.
      fragmentSource =
        "#version 100\n" +
        "precision highp float;" +
        "uniform sampler2D sTexture;" +
        "varying highp float  DiffuseLight;" +
        "varying highp vec2  TexCoord;" +
        "void main(){" +
        "vec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
        "gl_FragColor = vec4(texColor * DiffuseLight, 1);" +
        "}";
      return;
    // A negative vShadowInfo.w turns shadowing off by setting TexCoord2 to (-1, -1) and shadAdd to
    // 1. Otherwise the shadow coordinate is (x minus vShadowInfo.x) times its z and (z minus
    // vShadowInfo.y) times its w, using the raw vPosition rather than the mSimpleTransform
    // position that variant 6 uses.
    case 9:
      vertexSource =
        "attribute highp vec4  vPosition;\n" +
        "attribute highp vec3  vNormal;\n" +
        "uniform highp mat4 mITVTransform;\n" +
        "uniform highp mat4 mSimpleTransform;\n" +
        "uniform highp vec4 vShadowInfo;" +
        "attribute highp vec2  vTexCoord;\n" +
        "uniform highp vec3 vEyePos;\n" +
        "uniform highp vec3 vAbsPos;\n" +
        "uniform highp mat4   mTransform;\n" +
        "uniform highp vec3   vLightPos;\n" +
        "varying highp vec2  TexCoord;\n" +
        "varying mediump vec2  TexCoord2;" +
        "varying highp float shadAdd;\n" +
        "varying highp vec3   eyePos;" +
        "varying highp vec3   light;" +
        "varying highp vec3   normal;" +
        "void main(){" +
        "\tgl_Position = mTransform * vPosition;" +
        "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
        "\tlight = simplePosition.xyz - vLightPos.xyz; \n" +
        "\teyePos = simplePosition.xyz - vEyePos.xyz;\n" +
        "\tTexCoord = vTexCoord;" +
        "\tif(vShadowInfo.w < 0.0) {\n" +
        "\t\tTexCoord2 = vec2(-1.0,-1.0);\n" +
        "\t\t shadAdd =1.0; \n" +
        "\t} else {\n" +
        "\t\tTexCoord2 = vec2((vPosition.x-vShadowInfo.x)*vShadowInfo.z, (vPosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
        "\t\tshadAdd = 0.0; \n" +
        "   }\n" +
        "}";
      // shadColor is shadAdd plus the shadow map's red channel, clamped to 0.5..1. With shadAdd 1
      // it is always 1, so disabled shadows never darken. Diffuse is floored at 0.4, so a fully
      // shadowed, unlit texel keeps 0.5 * 0.4 = 20% of its colour.
      fragmentSource =
        "precision highp float;" +
        "uniform sampler2D sTexture;" +
        "varying highp vec2  TexCoord;" +
        "uniform sampler2D sTextureShadow;\n" +
        "varying mediump vec2  TexCoord2;" +
        "varying highp float shadAdd;\n" +
        "varying highp vec3   eyePos;" +
        "varying highp vec3   light;" +
        "varying highp vec3   normal;\n" +
        "void main(){" +
        "   vec3 lightN = -normalize(light); \n" +
        "\tfloat DiffuseLight = max(dot(normal.xyz, lightN), 0.4);" +
        "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;" +
        "\tfloat shadColor;\n" +
        "   shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
        "   shadColor = min(1.0, shadColor);\n" +
        "\tgl_FragColor = vec4(shadColor * texColor * DiffuseLight, 1);" +
        "}";
      return;
    // When vAddCoords is positive, the bump coordinates come from vPosition x and z times addMult
    // instead of the mesh's own texture coordinates. Otherwise they reuse TexCoord.
    case 5:
      vertexSource =
        "uniform highp mat4 mTransform;\n" +
        "uniform highp mat4 mITVTransform;\n" +
        "uniform highp vec3 vLight;\n" +
        "uniform highp vec3 vEyePos;\n" +
        "uniform highp vec3 vLightPos;\n" +
        "uniform int vAddCoords;\n" +
        "uniform highp float addMult;\n" +
        "attribute highp vec3  vNormal;" +
        "attribute highp vec2  vTexCoord;" +
        "attribute highp vec4 vPosition;\n" +
        "varying mediump vec2  TexCoord;" +
        "varying mediump vec2  TexCoord1;" +
        "varying highp vec3 light;\n" +
        "varying highp vec3 eyeDir;\n" +
        "varying highp vec3 normal;\n" +
        "void main(void)\n" +
        "{\n" +
        "   // Normalize and scale, just because the source\n" +
        "   // model is not a perfect sphere around origin\n" +
        "   gl_Position = mTransform * vPosition; \n" +
        "\teyeDir = vPosition.xyz - vEyePos.xyz;\n" +
        "\tlight = vPosition.xyz - vLightPos.xyz; \n" +
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
        "\tTexCoord = vTexCoord;\n" +
        "\tif (vAddCoords > 0) {" +
        "\t\tTexCoord1 = vec2(vPosition.x, vPosition.z) * addMult;" +
        "   } else {    " +
        "\tTexCoord1 = TexCoord;" +
        "   } }\n";
      // The bump texel is read with an .rbg swizzle, which swaps green and blue, then mapped from
      // 0..1 to -1..1 and normalized. It replaces the normal in the specular reflection only,
      // while diffuse keeps the interpolated normal floored at 0.5. Specular raises the clamped
      // dot to specFactor: a dot of 0.5 with the default 8 gives about 0.0039, which the default
      // specAmt .25 turns into about 0.001.
      fragmentSource =
        "precision mediump float; \n" +
        "uniform sampler2D sTexture;\n" +
        "uniform sampler2D sTextureBump;\n" +
        "uniform highp mat4 mITVTransform;\n" +
        "uniform highp float specFactor;\n" +
        "uniform highp float specAmt;\n" +
        "varying mediump vec2 TexCoord;\n" +
        "varying mediump vec2  TexCoord1;\n" +
        "varying mediump vec2  TexCoord2;\n" +
        "varying highp vec3 light;\n" +
        "varying highp vec3 eyeDir;\n" +
        "varying highp vec3 normal;\n" +
        "void main(void)\n" +
        "{\n" +
        "   // Soft diffuse\n" +
        "\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
        "   vec3 lightN = -normalize(light); \n" +
        "   vec3 nEyePos = normalize(eyeDir);\n" +
        "   vec3 nNormal = normalize(normal);\n" +
        "   vec3 r=reflect(nEyePos, nNormal);" +
        "   // Standard specular\n" +
        "\t\tvec3 bump;\n" +
        "   \tbump = normalize( texture2D(sTextureBump, TexCoord1).rbg * 2.0 - 1.0);\n" +
        "\t    float DiffuseLight = max(dot(nNormal, lightN), 0.5);" +
        "   \tfloat specular = pow( clamp( dot(reflect( nEyePos, bump ), lightN ) ,0.0, 1.0 ), specFactor );\n" +
        "   \tgl_FragColor = vec4(((texColor*DiffuseLight)+(specular*specAmt)),1.0);\n" +
        "}\n";
      return;
    // The light and eye vectors are measured from the untransformed vPosition, and the normal goes
    // through mITVTransform with w 0 so that translation is dropped.
    case 10:
      vertexSource =
        "uniform highp mat4 mTransform;\n" +
        "uniform highp mat4 mITVTransform;\n" +
        "uniform highp mat4 mSimpleTransform;\n" +
        "attribute mediump vec2  vTexCoord;" +
        "uniform highp vec3 vEyeDir;\n" +
        "uniform highp vec3 vEyePos;\n" +
        "uniform highp vec3 vLightPos;\n" +
        "attribute highp vec4 vPosition;\n" +
        "attribute highp vec3 vNormal;\n" +
        "varying mediump vec2  TexCoord;" +
        "varying highp vec3   eyeDir;" +
        "varying highp vec3   light;" +
        "varying highp vec3   normal;" +
        "void main(void)\n" +
        "{\n" +
        "   // Normalize and scale, just because the source\n" +
        "   // model is not a perfect sphere around origin\n" +
        "   gl_Position = mTransform * vPosition; \n" +
        "\tlight = vPosition.xyz - vLightPos.xyz; \n" +
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
        "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
        "\teyeDir = vPosition.xyz - vEyePos.xyz;\n" +
        "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
        "\tTexCoord = vTexCoord;\n" +
        "}\n";
      // Specular is masked by the red channel of sTextureMult, so a texel with red 0 gets diffuse
      // only, and diffuse is floored at 0.5. With the defaults, a fully aligned reflection (dot 1)
      // on a mask of 1 adds 0.4 to every channel.
      fragmentSource =
        "precision mediump float; " +
        "uniform sampler2D sTexture;" +
        "varying mediump vec2 TexCoord;" +
        "uniform sampler2D sTextureMult;\n" +
        "uniform float specFactor;\n" +
        "uniform float specAmnt;\n" +
        "varying highp vec3   eyeDir;" +
        "varying highp vec3   light;" +
        "varying highp vec3 normal;\n" +
        "float saturate( float value)\n" +
        "{\n" +
        "    return clamp( value, 0.0, 1.0);\n" +
        "}\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "   vec3 lightN = -normalize(light); \n" +
        "   vec3 nEyePos = normalize(eyeDir);\n" +
        "   vec3 nNormal = normalize(normal);\n" +
        "   vec3 r=reflect(nEyePos, nNormal);" +
        "   // Soft diffuse\n" +
        "\t    float diffuse = max(dot(nNormal, lightN), 0.5);" +
        "   \tfloat specular = pow( clamp( dot(r, lightN) ,0.0, 1.0 ), specFactor );\n" +
        "\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
        "       float mult = texture2D(sTextureMult, TexCoord).r;\n" +
        "   // Standard specular\n" +
        "   \tgl_FragColor = vec4(((diffuse * texColor) + (specular * mult * specAmnt)),1.0);\n" +
        "}\n";
      return;
    // Eye, light and shadow-map coordinates are all taken from the mSimpleTransform position, so
    // vShadowInfo here is measured against transformed positions. A negative w disables shadows,
    // as in variant 9.
    case 6:
      vertexSource =
        "uniform highp mat4 mTransform;\n" +
        "uniform highp mat4 mITVTransform;\n" +
        "uniform highp mat4 mSimpleTransform;\n" +
        "attribute mediump vec2  vTexCoord;" +
        "uniform highp vec3 vEyeDir;\n" +
        "uniform highp vec3 vEyePos;\n" +
        "uniform highp vec4 vShadowInfo;" +
        "uniform highp vec3 vLightPos;\n" +
        "attribute highp vec4 vPosition;\n" +
        "attribute highp vec3 vNormal;\n" +
        "varying mediump vec2  TexCoord;" +
        "varying mediump vec2  TexCoord2;" +
        "varying highp float shadAdd;\n" +
        "varying highp vec3   eyePos;" +
        "varying highp vec3   lightDir;" +
        "varying highp vec3 normal;\n" +
        "void main(void)\n" +
        "{\n" +
        "   // Normalize and scale, just because the source\n" +
        "   // model is not a perfect sphere around origin\n" +
        "   gl_Position = mTransform * vPosition; \n" +
        "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
        "\teyePos = normalize(simplePosition.xyz - vEyePos.xyz);\n" +
        "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
        "\tlightDir = simplePosition.xyz - vLightPos.xyz; \n" +
        "\tTexCoord = vTexCoord;\n" +
        "\tif(vShadowInfo.w < 0.0) {\n" +
        "\t\tTexCoord2 = vec2(-1.0,-1.0);\n" +
        "\t\t shadAdd =1.0; \n" +
        "\t} else {\n" +
        "\t\tTexCoord2 = vec2((simplePosition.x-vShadowInfo.x)*vShadowInfo.z, (simplePosition.z-vShadowInfo.y)*vShadowInfo.w);\n" +
        "\t\t shadAdd =0.0; \n" +
        "   }\n" +
        "}\n";
      // The steps run in this order: the chroma key swaps green for vColor, the result is mixed
      // with the environment texel by reflFactor, and only then are diffuse and specular scaled by
      // shadColor. Diffuse is 0.5 plus half the light dot with a -0.1 floor, so it ranges
      // 0.4..1.0. The environment lookup maps reflected x and z from -1..1 to 0..1 and flips them,
      // so r.xz of (1, 0) samples (0, 0.5); downward reflections are normalized first.
      fragmentSource =
        "precision mediump float; " +
        "uniform sampler2D sTexture;" +
        "uniform sampler2D sEnvironment;" +
        "uniform highp vec3 vLight;\n" +
        "uniform highp vec3 vEyeDir;\n" +
        "uniform lowp vec3 vColor;\n" +
        "varying mediump vec2 TexCoord;" +
        "varying mediump vec2  TexCoord2;\n" +
        "varying highp float shadAdd;\n" +
        "uniform sampler2D sTextureShadow;\n" +
        "uniform float specFactor;\n" +
        "uniform float reflFactor;\n" +
        "uniform float specAmnt;\n" +
        "varying highp vec3   eyePos;" +
        "varying highp vec3   lightDir;" +
        "varying highp vec3 normal;\n" +
        "float saturate( float value)\n" +
        "{\n" +
        "    return clamp( value, 0.0, 1.0);\n" +
        "}\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "   vec3 lightN = -normalize(lightDir); \n" +
        "   vec3 nEyePos = normalize(eyePos);\n" +
        "   vec3 nNormal = normalize(normal);\n" +
        "   vec3 r=reflect(nEyePos, nNormal);" +
        "   vec2 reflCoord; " +
        "\tif (r.y < 0.0 ) { " +
        "\t\treflCoord = normalize(r.xz); " +
        "\t}  else { " +
        "\t\treflCoord = r.xz; \n" +
        " \t}" +
        "   vec2 ppTexCoord1=vec2(1.0 - (reflCoord.x * 0.5 + 0.5), 1.0 - (reflCoord.y * 0.5 + 0.5) ); " +
        "   // Soft diffuse\n" +
        "\t   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n" +
        "\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
        "\t\tvec3 oriColor  = texColor.rgb;\n" +
        "\t\tfloat shadColor;\n" +
        "       shadColor = max(shadAdd + texture2D(sTextureShadow, TexCoord2).r, 0.5);\n" +
        "       shadColor = min(1.0, shadColor);\n" +
        "   // Standard specular\n" +
        "\t\tvec3 refl  = texture2D(sEnvironment, ppTexCoord1).rgb;\n" +
        "   \tfloat specular = pow(saturate(dot(r, lightN)), specFactor);\n" +
        "\t\tfloat chromaKey = max(0.0, texColor.g - (min(texColor.b, texColor.r)));\n" +
        "\t\ttexColor.g = texColor.g - chromaKey;" +
        "\t\ttexColor = (texColor * (1.0 - chromaKey)) + (vColor * chromaKey);\n" +
        "\t\ttexColor = (texColor * (1.0 - reflFactor)) + (refl * reflFactor);\n" +
        "\t\tdiffuse = diffuse *shadColor; \n" +
        "\t\tspecular = specular *shadColor; \n" +
        "   \tgl_FragColor = vec4(((diffuse * texColor)+specular*specAmnt),1.0);\n" +
        "}\n";
      return;
    // Uses the same mSimpleTransform-based light and eye vectors as variant 6, but writes no
    // shadow-map coordinate.
    case 7:
      vertexSource =
        "uniform highp mat4 mTransform;\n" +
        "uniform highp mat4 mITVTransform;\n" +
        "uniform highp mat4 mSimpleTransform;\n" +
        "attribute mediump vec2  vTexCoord;" +
        "uniform highp vec3 vEyePos;\n" +
        "uniform highp vec3 vLightPos;\n" +
        "uniform highp vec4 vShadowInfo;" +
        "attribute highp vec4 vPosition;\n" +
        "attribute highp vec3 vNormal;\n" +
        "varying mediump vec2  TexCoord;" +
        "varying highp vec3 normal;\n" +
        "varying highp vec3 light;\n" +
        "varying highp vec3 eyeDir;\n" +
        "void main(void)\n" +
        "{\n" +
        "   // Normalize and scale, just because the source\n" +
        "   // model is not a perfect sphere around origin\n" +
        "   gl_Position = mTransform * vPosition; \n" +
        "   normal = normalize((mITVTransform * vec4(vNormal,0.0)).xyz);\n" +
        "   vec3 simplePosition = (mSimpleTransform * vPosition).xyz; \n" +
        "\tlight = simplePosition.xyz - vLightPos.xyz; \n" +
        "\teyeDir = normalize(simplePosition.xyz - vEyePos.xyz);\n" +
        "   // gl_NormalMatrix the inverse of the upper 3x3 of the view matrix.\n" +
        "\tTexCoord = vTexCoord;\n" +
        "}\n";
      // Uses fixed numbers where other variants use uniforms: specular exponent 2 and weight 0.2.
      // A fully aligned highlight adds 0.2, and a dot of 0.5 adds 0.25 * 0.2 = 0.05.
      fragmentSource =
        "precision mediump float; " +
        "uniform sampler2D sTexture;" +
        "uniform highp vec3 vLight;\n" +
        "uniform highp vec3 vEyeDir;\n" +
        "uniform highp vec3 vColor;\n" +
        "varying mediump vec2 TexCoord;" +
        "varying highp vec3 normal;\n" +
        "varying highp vec3 light;\n" +
        "varying highp vec3 eyeDir;\n" +
        "float saturate( float value)\n" +
        "{\n" +
        "    return clamp( value, 0.0, 1.0);\n" +
        "}\n" +
        "void main(void)\n" +
        "{\n" +
        "   vec3 lightN = -normalize(light); \n" +
        "   vec3 nEyePos = normalize(eyeDir);\n" +
        "   vec3 nNormal = normalize(normal);\n" +
        "   vec3 r=reflect(nEyePos, nNormal);" +
        "   // Soft diffuse\n" +
        "\t   float diffuse = 0.5 + max(-0.1, 0.5 * dot(lightN, nNormal));\n" +
        "\t\tvec3 texColor  = texture2D(sTexture, TexCoord).rgb;\n" +
        "   // Standard specular\n" +
        "   \tfloat specular = pow(saturate(dot(r, lightN)), 2.0);\n" +
        "   \tgl_FragColor = vec4(((diffuse * texColor)+specular*0.2),1.0);\n" +
        "}\n";
      return;
    // Water pair, used by every number without its own case here. TexCoord1 drifts by 0.0006 *
    // fTimer1 on both axes, so a timer of 1000 shifts the bump lookup by 0.6.
    default:
      vertexSource =
        "  \tuniform mat4 mTransform;\n" +
        "\tuniform highp mat4 mSimpleTransform;\n" +
        "  \tattribute vec4 vPosition;\n" +
        "\tuniform highp vec3 vLight;\n" +
        "\tattribute highp vec2  vTexCoord;" +
        "\tuniform float fTimer1;\n" +
        "\tuniform highp vec3 vEyePos;\n" +
        "\tvarying highp vec3   eyePos;" +
        "  \tvarying vec2 TexCoord;\n" +
        "  \tvarying vec2 TexCoord1;\n" +
        "  \tvoid main(void)\n" +
        "  \t{\n" +
        "  \t   // Get some size on the water\n" +
        "  \t   TexCoord   = vTexCoord;" +
        "   \t   gl_Position = mTransform * vPosition;\n" +
        "\t   vec3 absPos = (mSimpleTransform * vPosition).xyz;" +
        "\t   eyePos = absPos.xyz - vEyePos.xyz;\n" +
        "      float inc=0.0006 * fTimer1;" +
        "  \t   TexCoord1   = vTexCoord+vec2(inc,inc);" +
        "   \t}\n";
      // The bump texel's x and y are added directly to the colour lookup coordinate without
      // rescaling, so a bump value of (0.1, 0.05) moves the sample by exactly that much in texture
      // space.
      fragmentSource =
        "\tprecision highp float;\n" +
        "\tuniform sampler2D sTextureBump;\n" +
        "\tuniform sampler2D sTexture;\n" +
        "\tvarying mediump vec2  TexCoord;" +
        "\tvarying mediump vec2  TexCoord1;" +
        "\tvarying highp vec3   eyePos;\n" +
        "\tvoid main(void)\n" +
        "\t{\n" +
        "\t\tvec3 bump=texture2D(sTextureBump, TexCoord1).xyz; \n" +
        "\t\tvec3 color = texture2D(sTexture, TexCoord + bump.xy).rgb;" +
        "\t\tgl_FragColor = vec4(color ,1.0);" +
        "\t}";
      return;
    }
  }
  // Display name of each shader variant; unlisted variants are the chroma image shader.
  private static String nameOf(final int name) {
    // Variants 1, 2 and 8 share the name Image shader, so a name alone does not identify a
    // variant; the variant field does.
    switch (name) {
    case 0:
      return "POChromaImageShader";
    case 1:
      return "Image shader";
    case 2:
      return "Image shader";
    case 3:
      return "Simple Blur shader with depth";
    case 4:
      return "Simple Light shader";
    case 5:
      return "High Bump Spec shader";
    case 6:
      return "High Metal shader 3tu";
    case 7:
      return "high Rubber";
    case 8:
      return "Image shader";
    case 9:
      return "Simple Light shader 3tu";
    case 10:
      return "Specular mult shader";
    case 11:
      return "Water Shader";
    }
    // Reached for any number outside 0..11, giving such presets the same name as variant 0, while
    // buildSources gives them the water sources.
    return "POChromaImageShader";
  }
}
