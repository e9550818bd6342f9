// Polaroid: faded blacks and a cool-green cast.
void main(){
vec4 c=texture2D(hl_images[0],hlf_texcoord);
vec3 p=c.rgb*0.85+vec3(0.08,0.10,0.08);
p*=vec3(0.98,1.03,1.00);
gl_FragColor=vec4(clamp(p,0.0,1.0),c.a);
}
